package com.cybezo.process.review.presenter

import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes.SimpleResponse
import lanronia.execute.process.BaseProcessable
import lanronia.execute.process.ProcessParam

/**
 * Sends the review back to one user (its submitter, or a reviewer of an earlier step), with a
 * comment. An empty comment is not rejected here and reaches the model.
 */
class ReviewOperatorPresenterBackReview internal constructor(internal val presenter: ReviewOperatorPresenter, internal val reviewId: Long, internal val userId: Long, internal val comment: String) : BaseProcessable<ResultBundle<SimpleResponse>>() {

    override fun processInBackground(param: ProcessParam?): ResultBundle<SimpleResponse> {
        return presenter.getModel().sendBack(reviewId, userId, comment)
    }

    override fun onProcessed(param: ProcessParam?, result: ResultBundle<SimpleResponse>) {
        presenter.runOnUiThread(ReviewOperatorPresenterBackReviewOnPostExecute(this, result))
    }
}
