/*
 * Builds request descriptors for zipped-file endpoints: listing an archive's entries page by page,
 * preparing an unzip, starting a save of chosen entries to a department or folder, and polling
 * that save by task id. Each builder method pairs a relative URL from the getters with an HTTP
 * method, parameters and the response class, then builds a NetParams. Optional ids are added only
 * when present.
 */
package com.cybezo.api

import com.cybezo.model.DataTypes.PrerareSaveToResponse
import com.cybezo.model.DataTypes.PrerareUnzipResponse
import com.cybezo.model.DataTypes.SaveStatusResponse
import com.cybezo.model.DataTypes.ZipFileListResponse
import com.cybezo.net.scene.NetParams

class ZipFileApi {
    companion object {

        fun getListUrl() = "zipped_files/:file_id"
        fun getUnzipUrl() = "zipped_files/unzip"
        fun getSaveStatusUrl() = "upload_zipped_files/status"
        fun getSaveToUrl() = "upload_zipped_files"

        fun prepareUnzip(fileId: Long, fileVersionId: Long? = null): NetParams<PrerareUnzipResponse> {
            return NetParams.builder().url(getUnzipUrl()).get().param("file_id", fileId).result(PrerareUnzipResponse::class.java).build()
        }

        fun prepareSaveTo(fileId: Long, fileVersionId: Long?, departmentId: Long?, folderId: Long?, innerIds: LongArray?): NetParams<PrerareSaveToResponse> {
            val builder = NetParams.builder().url(getSaveToUrl()).post().param("file_id", fileId)
            if (departmentId != null) {
                builder.param("department_id", departmentId)
            }
            if (folderId != null) {
                builder.param("folder_id", folderId)
            }
            if (innerIds != null) {
                builder.param("inner_ids", innerIds)
            } else {
                // inner_ids is always sent: a null selection becomes an empty array, so the
                // request carries the key either way.
                builder.param("inner_ids", LongArray(0))
            }
            return builder.result(PrerareSaveToResponse::class.java).build()
        }

        fun getZipFileList(fileId: Long, fileVersionId: Long, fromReviewId: Long, parentId: Long, pageNumber: Int): NetParams<ZipFileListResponse> {
            val builder = NetParams.builder().url(getListUrl()).get().param("file_id", fileId).param("page_number", pageNumber)
            // Ids of zero or below count as absent and are left out; for example parentId 0 sends
            // no parent_id at all.
            if (fileVersionId > 0)
                builder.param("file_version_id", fileVersionId)
            if (fromReviewId > 0)
                builder.param("from_review_id", fromReviewId)
            if (parentId > 0)
                builder.param("parent_id", parentId)
            // Page size is fixed at 30, so pageNumber selects which block of 30 entries comes
            // back.
            builder.param("page_size", 30)
            return builder.result(ZipFileListResponse::class.java).build()
        }

        fun getSaveStatus(taskId: String): NetParams<SaveStatusResponse> {
            return NetParams.builder().url(getSaveStatusUrl()).get().param("task_id", taskId).result(SaveStatusResponse::class.java).build()
        }

    }
}
