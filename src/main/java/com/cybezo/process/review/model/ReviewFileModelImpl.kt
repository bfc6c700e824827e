/*
 * Issues the review-file network calls for one review request, with no state of its own. Each
 * method builds a request through ReviewApi, runs it synchronously with NetEngine.execute, and
 * casts the result to the expected response type. ReviewFileModelManager wraps these calls into
 * result bundles.
 */
package com.cybezo.process.review.model

import com.cybezo.api.ReviewApi
import com.cybezo.model.DataTypes.FileVersionListResponse
import com.cybezo.model.DataTypes.ReviewFileHistoryListResponse
import com.cybezo.model.DataTypes.ReviewFileListResponse
import com.cybezo.model.process.review.ReviewFileItem
import com.cybezo.net.scene.NetEngine
import java.io.IOException

class ReviewFileModelImpl {
    @Throws(IOException::class)
    fun getReviewFiles(request_id: Long): ReviewFileListResponse {
        return NetEngine
                .request(ReviewApi.reviewFiles(request_id))
                .execute() as ReviewFileListResponse
    }

    @Throws(IOException::class)
    fun getReviewFileHistory(request_id: Long, file_id: Long): ReviewFileHistoryListResponse {
        return NetEngine
                .request(ReviewApi.reviewFileHistory(request_id, file_id))
                .execute() as ReviewFileHistoryListResponse
    }

    @Throws(IOException::class)
    fun fetchFileVersions(items: List<ReviewFileItem>): FileVersionListResponse {
        return NetEngine
                .request(ReviewApi.fileVersions(items))
                .execute() as FileVersionListResponse
    }
}
