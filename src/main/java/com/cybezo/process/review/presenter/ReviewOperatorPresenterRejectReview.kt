/*
 * Rejects a review with a comment through the operator presenter's model, and passes the bundle,
 * paired with this task, to the presenter's runOnUiThread.
 */
package com.cybezo.process.review.presenter

import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes.SimpleResponse
import lanronia.execute.process.BaseProcessable
import lanronia.execute.process.ProcessParam

class ReviewOperatorPresenterRejectReview internal constructor(internal val presenter: ReviewOperatorPresenter, internal val reviewId: Long, internal val comment: String) : BaseProcessable<ResultBundle<SimpleResponse>>() {

    override fun processInBackground(param: ProcessParam?): ResultBundle<SimpleResponse> {
        // The comment is not checked for emptiness here; any such check is left to the caller or
        // the model.
        return presenter.getModel().reject(reviewId, comment)
    }

    override fun onProcessed(param: ProcessParam?, result: ResultBundle<SimpleResponse>) {
        presenter.runOnUiThread(ReviewOperatorPresenterRejectReviewOnPostExecute(this, result))
    }
}
