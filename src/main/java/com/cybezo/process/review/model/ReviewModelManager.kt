/*
 * Adapts every ReviewModelImpl call into a ResultBundle, so the caller reads either the response
 * or the network error from one object instead of catching it. Each method follows the same steps.
 * It creates an empty bundle and stores the delegate's response with setData. If a
 * NetworkException is thrown, it stores that with setException instead. It then returns the
 * bundle. Parameters are forwarded unchanged and in the same order. Only NetworkException is
 * trapped, so other exceptions, such as a failed response cast inside ReviewModelImpl, still reach
 * the caller.
 */
package com.cybezo.process.review.model

import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes.ReviewInfoComments
import com.cybezo.model.DataTypes.ReviewInfoFeeds
import com.cybezo.model.DataTypes.ReviewInfoResponse
import com.cybezo.model.DataTypes.ReviewListResponse
import com.cybezo.model.DataTypes.SimpleResponse
import com.cybezo.model.item.BaseItem
import com.cybezo.model.process.review.ReviewSubmitRequest
import com.cybezo.net.NetworkException
import java.io.IOException

/**
 * modelImpl does all the network work; this class adds only the error capture and holds no other
 * state.
 */
class ReviewModelManager(private var modelImpl: ReviewModelImpl) {
    @Throws(IOException::class)
    fun getReviewList(reviewType: Int, pagingItem: BaseItem): ResultBundle<ReviewListResponse> {
        val result = ResultBundle<ReviewListResponse>()
        try {
            // If getReviewList throws, setData is never reached, so the returned bundle holds the
            // exception and no data.
            result.setData(modelImpl.getReviewList(reviewType, pagingItem))
        } catch (e: NetworkException) {
            result.setException(e)
        }
        return result
    }

    @Throws(IOException::class)
    fun getReviewInfo(requestId: Long): ResultBundle<ReviewInfoResponse> {
        val result = ResultBundle<ReviewInfoResponse>()
        try {
            result.setData(modelImpl.getReviewInfo(requestId))
        } catch (e: NetworkException) {
            result.setException(e)
        }
        return result
    }

    @Throws(IOException::class)
    fun getReviewInfoFeeds(requestId: Long, lastIndex: Int): ResultBundle<ReviewInfoFeeds> {
        val result = ResultBundle<ReviewInfoFeeds>()
        try {
            result.setData(modelImpl.getReviewInfoFeeds(requestId, lastIndex))
        } catch (e: NetworkException) {
            result.setException(e)
        }
        return result
    }

    @Throws(IOException::class)
    fun sendBack(requestId: Long, userId: Long, comment: String): ResultBundle<SimpleResponse> {
        val result = ResultBundle<SimpleResponse>()
        try {
            result.setData(modelImpl.sendBack(requestId, userId, comment))
        } catch (e: NetworkException) {
            result.setException(e)
        }
        return result
    }

    @Throws(IOException::class)
    fun approve(request_id: Long, comment: String): ResultBundle<SimpleResponse> {
        val result = ResultBundle<SimpleResponse>()
        try {
            result.setData(modelImpl.approve(request_id, comment))
        } catch (e: NetworkException) {
            result.setException(e)
        }
        return result
    }

    @Throws(IOException::class)
    fun assignReviewers(requestId: Long, userIds: List<Long>): ResultBundle<SimpleResponse> {
        val result = ResultBundle<SimpleResponse>()
        try {
            result.setData(modelImpl.assignReviewers(requestId, userIds))
        } catch (e: NetworkException) {
            result.setException(e)
        }
        return result
    }

    @Throws(IOException::class)
    fun submitReview(request: ReviewSubmitRequest): ResultBundle<SimpleResponse> {
        val result = ResultBundle<SimpleResponse>()
        try {
            result.setData(modelImpl.submitReview(request))
        } catch (e: NetworkException) {
            result.setException(e)
        }
        return result
    }

    @Throws(IOException::class)
    fun getReviewComments(requestId: Long): ResultBundle<ReviewInfoComments> {
        val result = ResultBundle<ReviewInfoComments>()
        try {
            result.setData(modelImpl.getReviewComments(requestId))
        } catch (e: NetworkException) {
            result.setException(e)
        }
        return result
    }

    @Throws(IOException::class)
    fun reject(requestId: Long, reason: String): ResultBundle<SimpleResponse> {
        val result = ResultBundle<SimpleResponse>()
        try {
            result.setData(modelImpl.reject(requestId, reason))
        } catch (e: NetworkException) {
            result.setException(e)
        }
        return result
    }

    @Throws(IOException::class)
    fun resubmitReview(request: ReviewSubmitRequest): ResultBundle<SimpleResponse> {
        val result = ResultBundle<SimpleResponse>()
        try {
            result.setData(modelImpl.resubmitReview(request))
        } catch (e: NetworkException) {
            result.setException(e)
        }
        return result
    }

    @Throws(IOException::class)
    fun withdrawReview(requestId: Long): ResultBundle<SimpleResponse> {
        val result = ResultBundle<SimpleResponse>()
        try {
            result.setData(modelImpl.withdrawReview(requestId))
        } catch (e: NetworkException) {
            result.setException(e)
        }
        return result
    }
}
