package com.cybezo.process.review.presenter

import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes.ReviewListResponse

/**
 * On the main thread: what ReviewListPresenterGetReviewList got goes to the view; a failure to the page's error handling.
 */
class ReviewListPresenterGetReviewListOnPostExecute(private val task: ReviewListPresenterGetReviewList, private val result: ResultBundle<ReviewListResponse>) : Runnable {

    override fun run() {
        val data = result.data
        if (data != null) {
            task.presenter.view.onReviewsLoaded(task.pageIndex, task.parentItem, data)
        } else {
            task.presenter.handleException(result.exception)
        }
    }
}
