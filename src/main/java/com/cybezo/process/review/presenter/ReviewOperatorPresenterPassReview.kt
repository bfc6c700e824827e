/*
 * Approves a review with a comment through the operator presenter's model, then wraps this task
 * and the bundle in an OnPostExecute object run through runOnUiThread.
 */
package com.cybezo.process.review.presenter

import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes.SimpleResponse
import lanronia.execute.process.BaseProcessable
import lanronia.execute.process.ProcessParam

class ReviewOperatorPresenterPassReview internal constructor(internal val presenter: ReviewOperatorPresenter, internal val reviewId: Long, internal val comment: String) : BaseProcessable<ResultBundle<SimpleResponse>>() {

    override fun processInBackground(param: ProcessParam?): ResultBundle<SimpleResponse> {
        // An empty comment is not rejected here and is passed to the model as is.
        return presenter.getModel().approve(reviewId, comment)
    }

    override fun onProcessed(param: ProcessParam?, result: ResultBundle<SimpleResponse>) {
        presenter.runOnUiThread(ReviewOperatorPresenterPassReviewOnPostExecute(this, result))
    }
}
