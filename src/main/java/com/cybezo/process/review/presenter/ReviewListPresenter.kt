package com.cybezo.process.review.presenter

import com.cybezo.base.framework.BasePageInterface
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter
import com.cybezo.model.item.BaseItem
import com.cybezo.process.review.model.ReviewModelImpl
import com.cybezo.process.review.model.ReviewModelManager
import com.cybezo.process.review.view.IReviewListView
import lanronia.execute.TaskBuilder

/**
 * Loads the user's reviews of one kind (0 waiting for the user, 1 submitted by the user, 2 all the
 * user reviews), a page at a time, in the background.
 */
class ReviewListPresenter(pageInterface: BasePageInterface, internal val view: IReviewListView) : BaseEventPresenter(pageInterface) {
    private val modelManager = ReviewModelManager(ReviewModelImpl())

    fun getModel(): ReviewModelManager = modelManager

    fun runOnUiThread(action: Runnable) = pageInterface.runOnUiThread(action)

    /**
     * The page after pagingItem, an item with the id of the last review shown (0 for the first).
     */
    fun loadReviews(reviewType: Int, pagingItem: BaseItem) {
        TaskBuilder.getInstance().execute(ReviewListPresenterGetReviewList(this, reviewType, pagingItem))
    }
}
