/*
 * Callbacks through which an approval process's details and steps are shown and loading is
 * toggled.
 */
package com.cybezo.process.approval.view

import com.cybezo.model.process.approval.ApprovalProcess

public interface IApprovalInfoView {
    public fun showApprovalInfo(data: ApprovalProcess)
    public fun showApprovalProcess(data: ApprovalProcess)
    public fun showLoading()
    public fun hideLoading()
}
