/*
 * Resubmits a review from a ReviewSubmitRequest through the model's resubmitReview, then passes
 * the bundle, with this task, to the presenter's runOnUiThread.
 */
package com.cybezo.process.review.presenter

import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes.SimpleResponse
import com.cybezo.model.process.review.ReviewSubmitRequest
import lanronia.execute.process.BaseProcessable
import lanronia.execute.process.ProcessParam

class ReviewOperatorPresenterRecommitReview internal constructor(internal val presenter: ReviewOperatorPresenter, internal val submitRequest: ReviewSubmitRequest) : BaseProcessable<ResultBundle<SimpleResponse>>() {

    override fun processInBackground(param: ProcessParam?): ResultBundle<SimpleResponse> {
        // Uses the same request type as the initial submit task but calls resubmitReview, so the
        // two tasks differ only in this model call and their OnPostExecute object.
        return presenter.getModel().resubmitReview(submitRequest)
    }

    override fun onProcessed(param: ProcessParam?, result: ResultBundle<SimpleResponse>) {
        presenter.runOnUiThread(ReviewOperatorPresenterRecommitReviewOnPostExecute(this, result))
    }
}
