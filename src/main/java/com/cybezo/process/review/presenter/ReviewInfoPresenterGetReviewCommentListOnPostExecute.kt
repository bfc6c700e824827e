package com.cybezo.process.review.presenter

import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes.ReviewInfoComments

/**
 * On the main thread: what ReviewInfoPresenterGetReviewCommentList got goes to the view; a failure to the page's error handling.
 */
class ReviewInfoPresenterGetReviewCommentListOnPostExecute(private val task: ReviewInfoPresenterGetReviewCommentList, private val result: ResultBundle<ReviewInfoComments>) : Runnable {

    override fun run() {
        val data = result.data
        if (data != null) {
            task.presenter.view.onReviewCommentsLoaded(data.comments)
        } else {
            task.presenter.handleException(result.exception)
        }
    }
}
