/*
 * Background task that asks the server to close one approval by id and reports the outcome through
 * an ICallback on the UI thread of the page held by the given ApprovalInfoModel.
 */
package com.cybezo.process.approval.model

import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes
import java.io.IOException
import lanronia.execute.process.BaseProcessable
import lanronia.execute.process.ProcessParam

class CloseApprovalTask(private val model: ApprovalInfoModel, private val id: Long, private val callback: ICallback<DataTypes.SimpleResponse>) : BaseProcessable<ResultBundle<DataTypes.SimpleResponse>>() {
    @Throws(IOException::class)
    override fun processInBackground(param: ProcessParam): ResultBundle<DataTypes.SimpleResponse> {
        val bundle = ResultBundle<DataTypes.SimpleResponse>()
        // Only NetworkException becomes a failed result; other exceptions are left to the task
        // runner.
        try {
            bundle.setData(com.cybezo.net.scene.NetEngine.request(com.cybezo.api.ApprovalApi.closeApproval(id)).execute())
        } catch (e: com.cybezo.net.NetworkException) {
            bundle.setException(e)
        }
        return bundle
    }

    override fun onProcessed(param: ProcessParam, result: ResultBundle<DataTypes.SimpleResponse>) {
        model.pageInterface.runOnUiThread {
            val data = result.data
            // A result without data goes to onFailed with whatever exception the bundle holds.
            if (data != null) {
                callback.onSuccess(data)
            } else {
                callback.onFailed(result.exception)
            }
        }
    }
}
