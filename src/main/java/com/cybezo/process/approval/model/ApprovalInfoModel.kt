/*
 * Loads an approval's details through TaskBuilder and keeps the latest successful result in
 * memory, so it can be read later without another request. Closing is handed directly to its task
 * and leaves the cached info unchanged.
 */
package com.cybezo.process.approval.model

import com.cybezo.base.framework.BasePageInterface
import com.cybezo.model.DataTypes
import lanronia.execute.TaskBuilder

/**
 * The approval being shown, as last loaded, and its load and close calls.
 */
class ApprovalInfoModel(val pageInterface: BasePageInterface) {
    private var info: DataTypes.ApprovalInfoResponse? = null

    /**
     * Only after a load has succeeded.
     */
    fun getApprovalInfo(): DataTypes.ApprovalInfoResponse = info!!

    fun loadApprovalInfo(id: Long, callback: ICallback<DataTypes.ApprovalInfoResponse>) {
        // The wrapping callback stores the response before forwarding it. As a result,
        // getApprovalInfo already returns the new data inside the caller's onSuccess. A failure
        // leaves any earlier info in place.
        TaskBuilder.getInstance().execute(GetApprovalProcessTask(this, id, object : ICallback<DataTypes.ApprovalInfoResponse> {
            override fun onSuccess(data: DataTypes.ApprovalInfoResponse) {
                info = data
                callback.onSuccess(data)
            }

            override fun onFailed(exception: com.cybezo.net.NetworkException?) = callback.onFailed(exception)
        }))
    }

    fun closeApproval(id: Long, callback: ICallback<DataTypes.SimpleResponse>) {
        TaskBuilder.getInstance().execute(CloseApprovalTask(this, id, callback))
    }
}
