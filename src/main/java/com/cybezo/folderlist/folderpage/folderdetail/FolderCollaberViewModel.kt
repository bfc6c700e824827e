/*
 * View model for a folder's collaborator page. It loads the collaborators of director into
 * collaberListData and uses loadingStatus to track each request. It opens detail, self and list
 * pages, passing the user's own entry from the loaded list. director is lateinit and must be set
 * before any method here runs. A successful result from a launched page triggers a reload.
 */
package com.cybezo.folderlist.folderpage.folderdetail

import android.app.Activity
import android.content.Intent
import com.cybezo.CybezoRedirector
import com.cybezo.api.FileFolderApi
import com.cybezo.base.dialog.toast.MessageToast
import com.cybezo.base.framework.BasePageInterface
import com.cybezo.base.framework.exception.ExpectedExceptionHandler
import com.cybezo.base.framework.mvvm.PageViewModel
import com.cybezo.model.AppDataCache
import com.cybezo.model.coredata.FileFolderService
import com.cybezo.model.item.FolderItem
import com.cybezo.model.user.Collaber
import com.cybezo.model.user.CollaberListResponse
import com.cybezo.net.NetworkException.NetExcep
import com.cybezo.net.scene.NetCallBack
import com.cybezo.net.scene.NetEngine
import com.cybezo.zjut.R
import rxdata.RxData

class FolderCollaberViewModel(pageInterface: BasePageInterface) : PageViewModel(pageInterface) {
    val collaberListData = RxData<CollaberListResponse>()
    val loadingStatus = RxData(true)
    lateinit var director: FolderItem

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == Activity.RESULT_OK) {
            // The Runnable given here presses back; it is handed to handleException when the
            // reload fails.
            getCollaberList(Runnable {
                pageInterface.activityContext?.onBackPressed()
            })
        }
    }

    //打开协作用户档案
    fun openCollaberDetail(collaber: Collaber) {
        val userInfo = AppDataCache.getUserInfo()
        // Only groups and departments are checked: those from another enterprise than the user's
        // are refused with a toast, while individual collaborators always open.
        if (collaber.isGroup || collaber.isDepartment) {
            if (collaber.enterprise_id != userInfo.enterprise_id) {
                MessageToast.show(context, getString(R.string.no_permission_detail))
                return
            }
        }

        // findSelf is null until a list has loaded; the last argument is true when the
        // collaborator's enterprise differs from the owner's.
        CybezoRedirector.gotoCollaberDetail(pageInterface, collaber, collaberListData.getValue()?.findSelf(), director, !collaber.same_enterprise_with_owner)
    }

    fun getCollaberList(runnable: Runnable?) {
        loadingStatus.setValue(true)
        NetEngine.request(FileFolderApi.getCollaberList(director.id, null)).enqueue(object : NetCallBack<CollaberListResponse> {
            override fun onSuccess(t: CollaberListResponse) {
                loadingStatus.setValue(false)
                collaberListData.setValue(t)
            }

            override fun onFailure(e: Exception) {
                loadingStatus.setValue(false)
                val ex = ExpectedExceptionHandler.getNetExcep(e)
                // A denied collaboration operation also removes this folder from the local
                // FileFolderService store, before the error reaches the page.
                if (ex == NetExcep.collab_operation_denied) {
                    FileFolderService.getInstance().deleteFolder(director.id)
                }
                pageInterface.handleException(e, runnable)
            }
        })
    }

    fun openSelfCollaber(isOwnerView: Boolean) {
        if (isOwnerView) {
            CybezoRedirector.gotoOwnerCollaberPage(pageInterface, director, collaberListData.getValue()?.findSelf())
        } else {
            CybezoRedirector.gotoMemberCollaberPage(pageInterface, director, collaberListData.getValue()?.findSelf())
        }
    }

    fun reloadCollaberList() {
        getCollaberList(null)
    }

    fun openCollaberList() {
        // The cast throws if activityContext is null or is not an Activity.
        CybezoRedirector.gotoCollaberList(pageInterface.activityContext as Activity, director, collaberListData.getValue()?.findSelf())
    }
}
