package com.cybezo.process.review.presenter

import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes.ReviewFileHistoryListResponse

/**
 * On the main thread: what ReviewFilePresenterGetReviewFileHistoryList got goes to the view; a failure to the page's error handling.
 */
class ReviewFilePresenterGetReviewFileHistoryListOnPostExecute(private val task: ReviewFilePresenterGetReviewFileHistoryList, private val result: ResultBundle<ReviewFileHistoryListResponse>) : Runnable {

    override fun run() {
        val data = result.data
        if (data != null) {
            task.presenter.view.onFileHistoryLoaded(task.fileId, data.versions)
        } else {
            task.presenter.handleException(result.exception)
        }
    }
}
