package com.cybezo.process.review.presenter

import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes.SimpleResponse
import lanronia.execute.process.BaseProcessable
import lanronia.execute.process.ProcessParam

/**
 * Sends the back call for one file of the review, with a comment. An empty comment is not rejected
 * here and reaches the model.
 */
class ReviewOperatorPresenterBackReview internal constructor(internal val presenter: ReviewOperatorPresenter, internal val reviewId: Long, internal val fileId: Long, internal val comment: String) : BaseProcessable<ResultBundle<SimpleResponse>>() {

    override fun processInBackground(param: ProcessParam?): ResultBundle<SimpleResponse> {
        return presenter.getModel().backReview(reviewId, fileId, comment)
    }

    override fun onPostExecute(param: ProcessParam?, result: ResultBundle<SimpleResponse>) {
        presenter.runOnUiThread(ReviewOperatorPresenterBackReviewOnPostExecute(this, result))
    }
}
