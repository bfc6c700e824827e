/*
 * Submits a new review described by a ReviewSubmitRequest through the model, and hands the bundle,
 * with this task, to the presenter's runOnUiThread.
 */
package com.cybezo.process.review.presenter

import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes.SimpleResponse
import com.cybezo.model.process.review.ReviewSubmitRequest
import lanronia.execute.process.BaseProcessable
import lanronia.execute.process.ProcessParam

class ReviewOperatorPresenterInitReview internal constructor(internal val presenter: ReviewOperatorPresenter, internal val submitRequest: ReviewSubmitRequest) : BaseProcessable<ResultBundle<SimpleResponse>>() {

    override fun processInBackground(param: ProcessParam?): ResultBundle<SimpleResponse> {
        // The request goes to the model exactly as the caller built it; nothing here validates it.
        return presenter.getModel().submitReview(submitRequest)
    }

    override fun onProcessed(param: ProcessParam?, result: ResultBundle<SimpleResponse>) {
        presenter.runOnUiThread(ReviewOperatorPresenterInitReviewOnPostExecute(this, result))
    }
}
