/*
 * Runs the review workflow's network calls synchronously: listing and reading reviews, loading
 * feeds and comments, and acting on a review. The actions are send back, approve, reject, assign
 * reviewers, submit, resubmit and withdraw. Every method builds a request with ReviewApi, runs it
 * through NetEngine.execute and casts the result to its response type, so a type mismatch throws
 * ClassCastException. The class keeps no state and catches nothing; ReviewModelManager wraps each
 * call into a ResultBundle.
 */
package com.cybezo.process.review.model

import com.cybezo.api.ReviewApi
import com.cybezo.model.DataTypes.ReviewInfoComments
import com.cybezo.model.DataTypes.ReviewInfoFeeds
import com.cybezo.model.DataTypes.ReviewInfoResponse
import com.cybezo.model.DataTypes.ReviewListResponse
import com.cybezo.model.DataTypes.SimpleResponse
import com.cybezo.model.item.BaseItem
import com.cybezo.model.process.review.ReviewSubmitRequest
import com.cybezo.net.scene.NetEngine
import com.cybezo.process.review.common.ReviewAction
import java.io.IOException

class ReviewModelImpl {
    @Throws(IOException::class)
    fun getReviewList(review_type: Int, paging_item: BaseItem): ReviewListResponse {
        return NetEngine
                .request(ReviewApi.reviewList(review_type, paging_item))
                .execute() as ReviewListResponse
    }

    @Throws(IOException::class)
    fun getReviewInfo(request_id: Long): ReviewInfoResponse {
        return NetEngine
                .request(ReviewApi.reviewInfo(request_id))
                .execute() as ReviewInfoResponse
    }

    @Throws(IOException::class)
    fun getReviewInfoFeeds(request_id: Long, last_index: Int): ReviewInfoFeeds {
        return NetEngine
                .request(ReviewApi.reviewInfoFeeds(request_id, last_index))
                .execute() as ReviewInfoFeeds
    }

    @Throws(IOException::class)
    fun sendBack(request_id: Long, user_id: Long, comment: String): SimpleResponse {
        return NetEngine
                .request(ReviewApi.reviewActionWithUser(request_id, ReviewAction.Back.value, user_id, comment))
                .execute() as SimpleResponse
    }

    @Throws(IOException::class)
    fun approve(request_id: Long, comment: String): SimpleResponse {
        return NetEngine
                .request(ReviewApi.reviewAction(request_id, ReviewAction.Pass.value, comment))
                .execute() as SimpleResponse
    }

    @Throws(IOException::class)
    fun assignReviewers(request_id: Long, userIds: List<Long>): SimpleResponse {
        return NetEngine
                .request(ReviewApi.assignReviewers(request_id, userIds))
                .execute() as SimpleResponse
    }

    @Throws(IOException::class)
    fun submitReview(request: ReviewSubmitRequest): SimpleResponse {
        return NetEngine
                .request(ReviewApi.submitReview(request))
                .execute() as SimpleResponse
    }

    @Throws(IOException::class)
    fun getReviewComments(request_id: Long): ReviewInfoComments {
        return NetEngine
                .request(ReviewApi.reviewComments(request_id))
                .execute() as ReviewInfoComments
    }

    @Throws(IOException::class)
    fun reject(request_id: Long, comment: String): SimpleResponse {
        return NetEngine
                .request(ReviewApi.reviewAction(request_id, ReviewAction.Reject.value, comment))
                .execute() as SimpleResponse
    }

    @Throws(IOException::class)
    fun resubmitReview(request: ReviewSubmitRequest): SimpleResponse {
        return NetEngine
                .request(ReviewApi.resubmitReview(request))
                .execute() as SimpleResponse
    }

    @Throws(IOException::class)
    fun withdrawReview(request_id: Long): SimpleResponse {
        return NetEngine
                .request(ReviewApi.withdrawReview(request_id))
                .execute() as SimpleResponse
    }
}
