/*
 * Fetches one page of a review's feed entries from the presenter's model and passes the bundle,
 * with this task, to the presenter's runOnUiThread.
 */
package com.cybezo.process.review.presenter

import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes.ReviewInfoFeeds
import lanronia.execute.process.BaseProcessable
import lanronia.execute.process.ProcessParam

class ReviewInfoPresenterGetReviewFeedList internal constructor(internal val presenter: ReviewInfoPresenter, internal val reviewId: Long, internal val pageIndex: Int) : BaseProcessable<ResultBundle<ReviewInfoFeeds>>() {

    override fun processInBackground(param: ProcessParam?): ResultBundle<ReviewInfoFeeds> {
        // The review id and page index go to the model as given; paging, bounds and where pages
        // start are left to the model.
        return presenter.getModel().getReviewInfoFeeds(reviewId, pageIndex)
    }

    override fun onProcessed(param: ProcessParam?, result: ResultBundle<ReviewInfoFeeds>) {
        presenter.runOnUiThread(ReviewInfoPresenterGetReviewFeedListOnPostExecute(this, result))
    }
}
