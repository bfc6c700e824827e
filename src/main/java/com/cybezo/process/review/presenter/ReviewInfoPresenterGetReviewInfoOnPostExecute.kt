package com.cybezo.process.review.presenter

import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes.ReviewInfoResponse

/**
 * On the main thread: what ReviewInfoPresenterGetReviewInfo got goes to the view; a failure to the page's error handling.
 */
class ReviewInfoPresenterGetReviewInfoOnPostExecute(private val task: ReviewInfoPresenterGetReviewInfo, private val result: ResultBundle<ReviewInfoResponse>) : Runnable {

    override fun run() {
        val data = result.data
        if (data != null) {
            task.presenter.view.onReviewInfoLoaded(data.review)
        } else {
            task.presenter.handleException(result.exception)
        }
    }
}
