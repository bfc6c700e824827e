/*
 * Wraps each review action's arguments, together with this presenter, in its own task object and
 * hands it to the shared TaskBuilder through the private execute. The matching on-post-execute
 * runnables call the view's onReviewChanged when the answer carries data, and this presenter's
 * handleException otherwise. The view therefore gets the same signal whatever the action was, and
 * must reload what it shows. No arguments are checked here, and no state is kept between calls
 * beyond the model manager.
 */
package com.cybezo.process.review.presenter

import com.cybezo.base.framework.BasePageInterface
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter
import com.cybezo.model.process.review.ReviewProcess
import com.cybezo.model.process.review.ReviewSubmitRequest
import com.cybezo.model.user.Contact
import com.cybezo.process.review.model.ReviewModelImpl
import com.cybezo.process.review.model.ReviewModelManager
import com.cybezo.process.review.view.IReviewOperatorView
import lanronia.execute.TaskBuilder

/**
 * Acts on reviews in the background: submit, submit again, pass, reject, send back to a user,
 * close, and give the current step other reviewers.
 */
class ReviewOperatorPresenter(pageInterface: BasePageInterface, internal val view: IReviewOperatorView) : BaseEventPresenter(pageInterface) {
    private val modelManager = ReviewModelManager(ReviewModelImpl())

    fun getModel(): ReviewModelManager = modelManager

    fun runOnUiThread(action: Runnable) = pageInterface.runOnUiThread(action)

    fun submitReview(request: ReviewSubmitRequest) = execute(ReviewOperatorPresenterInitReview(this, request))

    fun resubmitReview(request: ReviewSubmitRequest) = execute(ReviewOperatorPresenterRecommitReview(this, request))

    fun passReview(reviewId: Long, comment: String) = execute(ReviewOperatorPresenterPassReview(this, reviewId, comment))

    fun rejectReview(reviewId: Long, comment: String) = execute(ReviewOperatorPresenterRejectReview(this, reviewId, comment))

    fun sendBack(reviewId: Long, userId: Long, comment: String) = execute(ReviewOperatorPresenterBackReview(this, reviewId, userId, comment))

    /**
     * The task is given both the id and the whole review; the id is read from the review here, so
     * the two always agree.
     */
    fun closeReview(review: ReviewProcess) = execute(ReviewOperatorPresenterCloseReview(this, review.id, review))

    fun updateReviewers(contacts: ArrayList<Contact>, reviewId: Long) = execute(ReviewOperatorPresenterUpdateVisitors(this, contacts, reviewId))

    /**
     * Accepts any processable task, which reduces each action above to one line that builds its
     * task.
     */
    private fun execute(task: lanronia.execute.process.BaseProcessable<*>) {
        TaskBuilder.getInstance().execute(task)
    }
}
