/*
 * Fetches one page of reviews under a parent item from the list presenter's model, and hands the
 * bundle, with this task, to the presenter's runOnUiThread.
 */
package com.cybezo.process.review.presenter

import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes.ReviewListResponse
import com.cybezo.model.item.BaseItem
import lanronia.execute.process.BaseProcessable
import lanronia.execute.process.ProcessParam

class ReviewListPresenterGetReviewList internal constructor(internal val presenter: ReviewListPresenter, internal val pageIndex: Int, internal val parentItem: BaseItem) : BaseProcessable<ResultBundle<ReviewListResponse>>() {

    override fun processInBackground(param: ProcessParam?): ResultBundle<ReviewListResponse> {
        // The page index and parent item are forwarded as given; the parent may be any BaseItem,
        // and how it is used is up to the model.
        return presenter.getModel().getReviewList(pageIndex, parentItem)
    }

    override fun onProcessed(param: ProcessParam?, result: ResultBundle<ReviewListResponse>) {
        presenter.runOnUiThread(ReviewListPresenterGetReviewListOnPostExecute(this, result))
    }
}
