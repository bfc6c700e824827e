/*
 * Starts three separate background loads for one review: its details, a page of its feeds, and its
 * comments. Each load becomes a task holding this presenter and the review id, and it runs on the
 * shared TaskBuilder. Each result comes back through its own on-post-execute runnable, which calls
 * the view or handleException. Nothing here orders the three loads, so their results may reach the
 * view in any order.
 */
package com.cybezo.process.review.presenter

import com.cybezo.base.framework.BasePageInterface
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter
import com.cybezo.process.review.model.ReviewModelImpl
import com.cybezo.process.review.model.ReviewModelManager
import com.cybezo.process.review.view.IReviewInfoView
import lanronia.execute.TaskBuilder

/**
 * Loads a review's details, feeds and comments in the background.
 */
class ReviewInfoPresenter(pageInterface: BasePageInterface, internal val view: IReviewInfoView) : BaseEventPresenter(pageInterface) {
    /**
     * One model manager per presenter, built over a new ReviewModelImpl; tasks reach it through
     * getModel.
     */
    private val modelManager = ReviewModelManager(ReviewModelImpl())

    fun getModel(): ReviewModelManager = modelManager

    fun runOnUiThread(action: Runnable) = pageInterface.runOnUiThread(action)

    fun loadReviewInfo(reviewId: Long) {
        TaskBuilder.getInstance().execute(ReviewInfoPresenterGetReviewInfo(this, reviewId))
    }

    /**
     * The feeds from lastIndex on (0 for the first page).
     */
    fun loadFeeds(reviewId: Long, lastIndex: Int) {
        TaskBuilder.getInstance().execute(ReviewInfoPresenterGetReviewFeedList(this, reviewId, lastIndex))
    }

    fun loadComments(reviewId: Long) {
        TaskBuilder.getInstance().execute(ReviewInfoPresenterGetReviewCommentList(this, reviewId))
    }
}
