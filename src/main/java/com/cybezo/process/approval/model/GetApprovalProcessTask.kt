/*
 * Background task that fetches the info for one approval by id and delivers it through an
 * ICallback, switching to the UI thread via the page interface of the given ApprovalInfoModel
 * before calling back.
 */
package com.cybezo.process.approval.model

import com.cybezo.base.framework.mvp.ResultBundle
import java.io.IOException
import lanronia.execute.process.BaseProcessable
import lanronia.execute.process.ProcessParam

class GetApprovalProcessTask(private val model: ApprovalInfoModel, private val id: Long, private val callback: ICallback<com.cybezo.model.DataTypes.ApprovalInfoResponse>)
    : BaseProcessable<ResultBundle<com.cybezo.model.DataTypes.ApprovalInfoResponse>>() {
    @Throws(IOException::class)
    override fun processInBackground(param: ProcessParam): ResultBundle<com.cybezo.model.DataTypes.ApprovalInfoResponse> {
        val bundle = ResultBundle<com.cybezo.model.DataTypes.ApprovalInfoResponse>()
        // NetworkException is stored in the bundle instead of thrown, so a network failure still
        // reaches onProcessed.
        try {
            bundle.setData(com.cybezo.net.scene.NetEngine.request(com.cybezo.api.ApprovalApi.getApprovalInfo(id)).execute())
        } catch (e: com.cybezo.net.NetworkException) {
            bundle.setException(e)
        }
        return bundle
    }

    override fun onProcessed(param: ProcessParam, result: ResultBundle<com.cybezo.model.DataTypes.ApprovalInfoResponse>) {
        model.pageInterface.runOnUiThread {
            val data = result.data
            // Success and failure are decided by whether data is present, not by the exception
            // field.
            if (data != null) {
                callback.onSuccess(data)
            } else {
                callback.onFailed(result.exception)
            }
        }
    }
}
