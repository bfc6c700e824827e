/*
 * Loads the comments of one review through the presenter's model and hands the bundle, paired with
 * this task, to the presenter's runOnUiThread; both methods ignore the ProcessParam argument.
 */
package com.cybezo.process.review.presenter

import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes.ReviewInfoComments
import lanronia.execute.process.BaseProcessable
import lanronia.execute.process.ProcessParam

class ReviewInfoPresenterGetReviewCommentList internal constructor(internal val presenter: ReviewInfoPresenter, internal val reviewId: Long) : BaseProcessable<ResultBundle<ReviewInfoComments>>() {

    override fun processInBackground(param: ProcessParam?): ResultBundle<ReviewInfoComments> {
        return presenter.getModel().getReviewComments(reviewId)
    }

    override fun onProcessed(param: ProcessParam?, result: ResultBundle<ReviewInfoComments>) {
        // The bundle is forwarded as returned, whether it holds a success or a failure.
        presenter.runOnUiThread(ReviewInfoPresenterGetReviewCommentListOnPostExecute(this, result))
    }
}
