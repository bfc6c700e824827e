/*
 * Wraps the review-file network calls in ResultBundle objects, so callers receive either data or a
 * network error without writing a try block. Three methods delegate to ReviewFileModelImpl, while
 * getFileItem calls NetEngine directly with FileFolderApi. Each method creates an empty bundle and
 * fills its data on success. If a NetworkException is thrown, it stores the exception instead,
 * then returns the bundle.
 */
package com.cybezo.process.review.model

import com.cybezo.api.FileFolderApi
import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes.FileVersionListResponse
import com.cybezo.model.DataTypes.ReviewFileHistoryListResponse
import com.cybezo.model.DataTypes.ReviewFileListResponse
import com.cybezo.model.item.FileItem
import com.cybezo.model.process.review.ReviewFileItem
import com.cybezo.net.NetworkException
import com.cybezo.net.scene.NetEngine
import java.io.IOException

class ReviewFileModelManager(private var modelImpl: ReviewFileModelImpl) {
    @Throws(IOException::class)
    fun getReviewFiles(requestId: Long): ResultBundle<ReviewFileListResponse> {
        val result = ResultBundle<ReviewFileListResponse>()
        try {
            result.setData(modelImpl.getReviewFiles(requestId))
        } catch (e: NetworkException) {
            // Only NetworkException is caught; any other exception, including a failed cast inside
            // modelImpl, leaves the method and no bundle is returned.
            result.setException(e)
        }
        return result
    }

    @Throws(IOException::class)
    fun getReviewFileHistory(requestId: Long, fileId: Long): ResultBundle<ReviewFileHistoryListResponse> {
        val result = ResultBundle<ReviewFileHistoryListResponse>()
        try {
            result.setData(modelImpl.getReviewFileHistory(requestId, fileId))
        } catch (e: NetworkException) {
            result.setException(e)
        }
        return result
    }

    @Throws(IOException::class)
    fun fetchFileVersions(items: List<ReviewFileItem>): ResultBundle<FileVersionListResponse> {
        val result = ResultBundle<FileVersionListResponse>()
        try {
            result.setData(modelImpl.fetchFileVersions(items))
        } catch (e: NetworkException) {
            result.setException(e)
        }
        return result
    }

    @Throws(IOException::class)
    fun getFileItem(itemId: Long): ResultBundle<FileItem> {
        val result = ResultBundle<FileItem>()
        try {
            // The response goes straight to setData with no cast, and modelImpl is not involved in
            // this call.
            result.setData(NetEngine.request(FileFolderApi.getFileInfo(itemId)).execute())
        } catch (e: NetworkException) {
            result.setException(e)
        }
        return result
    }
}
