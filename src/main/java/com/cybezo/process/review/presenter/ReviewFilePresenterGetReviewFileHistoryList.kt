/*
 * Loads the history of one file within one review through the presenter's model, and passes the
 * resulting bundle, paired with this task, to the presenter's runOnUiThread.
 */
package com.cybezo.process.review.presenter

import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes.ReviewFileHistoryListResponse
import lanronia.execute.process.BaseProcessable
import lanronia.execute.process.ProcessParam

class ReviewFilePresenterGetReviewFileHistoryList internal constructor(internal val presenter: ReviewFilePresenter, internal val reviewId: Long, internal val fileId: Long) : BaseProcessable<ResultBundle<ReviewFileHistoryListResponse>>() {

    override fun processInBackground(param: ProcessParam?): ResultBundle<ReviewFileHistoryListResponse> {
        // Both ids go to the model unchecked and in this order, review first; the ProcessParam
        // argument is ignored.
        return presenter.getModel().getReviewFileHistory(reviewId, fileId)
    }

    override fun onProcessed(param: ProcessParam?, result: ResultBundle<ReviewFileHistoryListResponse>) {
        presenter.runOnUiThread(ReviewFilePresenterGetReviewFileHistoryListOnPostExecute(this, result))
    }
}
