/*
 * Withdraws a review by id through the operator presenter's model, and passes the bundle, with
 * this task, to the presenter's runOnUiThread.
 */
package com.cybezo.process.review.presenter

import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes.SimpleResponse
import com.cybezo.model.process.review.ReviewProcess
import lanronia.execute.process.BaseProcessable
import lanronia.execute.process.ProcessParam

class ReviewOperatorPresenterCloseReview internal constructor(internal val presenter: ReviewOperatorPresenter, internal val reviewId: Long, internal val process: ReviewProcess) : BaseProcessable<ResultBundle<SimpleResponse>>() {

    override fun processInBackground(param: ProcessParam?): ResultBundle<SimpleResponse> {
        // The model call receives reviewId alone; the task, including its process field, is passed
        // on with the result in onProcessed.
        return presenter.getModel().withdrawReview(reviewId)
    }

    override fun onProcessed(param: ProcessParam?, result: ResultBundle<SimpleResponse>) {
        presenter.runOnUiThread(ReviewOperatorPresenterCloseReviewOnPostExecute(this, result))
    }
}
