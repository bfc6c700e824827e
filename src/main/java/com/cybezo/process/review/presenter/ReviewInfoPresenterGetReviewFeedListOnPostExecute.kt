package com.cybezo.process.review.presenter

import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes.ReviewInfoFeeds

/**
 * On the main thread: what ReviewInfoPresenterGetReviewFeedList got goes to the view; a failure to the page's error handling.
 */
class ReviewInfoPresenterGetReviewFeedListOnPostExecute(private val task: ReviewInfoPresenterGetReviewFeedList, private val result: ResultBundle<ReviewInfoFeeds>) : Runnable {

    override fun run() {
        val data = result.data
        if (data != null) {
            task.presenter.view.onReviewFeedsLoaded(data)
        } else {
            task.presenter.handleException(result.exception)
        }
    }
}
