package com.cybezo.process.review.presenter

import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes.SimpleResponse

/**
 * On the main thread: what ReviewOperatorPresenterPassReview got goes to the view; a failure to the page's error handling.
 */
class ReviewOperatorPresenterPassReviewOnPostExecute(private val task: ReviewOperatorPresenterPassReview, private val result: ResultBundle<SimpleResponse>) : Runnable {

    override fun run() {
        val data = result.data
        if (data != null) {
            task.presenter.view.onReviewChanged()
        } else {
            task.presenter.handleException(result.exception)
        }
    }
}
