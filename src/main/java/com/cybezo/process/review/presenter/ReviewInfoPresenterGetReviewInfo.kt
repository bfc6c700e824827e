/*
 * Loads the details of one review by id from the presenter's model, then wraps this task and the
 * returned bundle in an OnPostExecute object handed to runOnUiThread.
 */
package com.cybezo.process.review.presenter

import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes.ReviewInfoResponse
import lanronia.execute.process.BaseProcessable
import lanronia.execute.process.ProcessParam

class ReviewInfoPresenterGetReviewInfo internal constructor(internal val presenter: ReviewInfoPresenter, internal val reviewId: Long) : BaseProcessable<ResultBundle<ReviewInfoResponse>>() {

    override fun processInBackground(param: ProcessParam?): ResultBundle<ReviewInfoResponse> {
        return presenter.getModel().getReviewInfo(reviewId)
    }

    override fun onProcessed(param: ProcessParam?, result: ResultBundle<ReviewInfoResponse>) {
        // The task itself is passed along, so its reviewId travels with the result.
        presenter.runOnUiThread(ReviewInfoPresenterGetReviewInfoOnPostExecute(this, result))
    }
}
