package com.cybezo.process.approval.model

import android.content.Context
import com.cybezo.base.framework.BasePageInterface

/**
 * The models of one approval: its info, its comments and (once the info tells the kind) its files.
 * processInfo is the approval's id, under which its items are opened.
 */
class ApprovalModelRepository(private val context: Context, pageInterface: BasePageInterface, private val approvalId: Long) {
    private val infoModel = ApprovalInfoModel(pageInterface)
    private val commentModel = ApprovalCommentModel(context, pageInterface)
    private var fileModel: ApprovalFileModel? = null

    fun getInfoModel(): ApprovalInfoModel = infoModel

    fun getCommentModel(): ApprovalCommentModel = commentModel

    /**
     * The file model for the kind of the loaded approval: copy (2), move (1), else download.
     */
    fun fileModel(): IApprovalFileModel {
        return fileModel ?: run {
            val type = when (infoModel.getApprovalInfo().review.behavior_type) {
                1 -> ApprovalFileModel.typeMove
                2 -> ApprovalFileModel.typeCopy
                else -> ApprovalFileModel.typeDownload
            }
            val model = ApprovalFileModel(context, infoModel.pageInterface, type)
            model.setRepository(this)
            fileModel = model
            model
        }
    }

    fun processInfo(): Long = approvalId
}
