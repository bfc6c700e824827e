/*
 * Sends the ids of the chosen contacts as reviewers of one review through the model's
 * assignReviewers, then hands the bundle, with this task, to the presenter's runOnUiThread.
 */
package com.cybezo.process.review.presenter

import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes.SimpleResponse
import com.cybezo.model.user.Contact
import lanronia.execute.process.BaseProcessable
import lanronia.execute.process.ProcessParam

class ReviewOperatorPresenterUpdateVisitors internal constructor(internal val presenter: ReviewOperatorPresenter, internal val contacts: ArrayList<Contact>, internal val reviewId: Long) : BaseProcessable<ResultBundle<SimpleResponse>>() {

    override fun processInBackground(param: ProcessParam?): ResultBundle<SimpleResponse> {
        // A new list is built on each run, so ids keep the contacts' order and duplicates stay.
        // For contacts with ids 7, 3, 7 the model gets [7, 3, 7], and no contacts gives an empty
        // list.
        val visitorIds = ArrayList<Long>()
        // collects the contact ids into visitorIds; the mapped list itself is not used
        contacts.map { visitorIds.add(it.id) }
        return presenter.getModel().assignReviewers(reviewId, visitorIds)
    }

    override fun onProcessed(param: ProcessParam?, result: ResultBundle<SimpleResponse>) {
        presenter.runOnUiThread(ReviewOperatorPresenterUpdateVisitorsOnPostExecute(this, result))
    }
}
