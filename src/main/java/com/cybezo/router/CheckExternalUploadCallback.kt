package com.cybezo.router

import com.cybezo.base.dialog.LoadingBuilder
import com.cybezo.model.UploadFileBeen
import com.cybezo.upload.FileUploadPresenter
import com.cybezo.upload.UploadType

/**
 * The launcher's side of the check of shared files: a cancelable wait dialog while the files are
 * copied, then the files go to the choice of their upload location and the launcher closes. A
 * cancel, or a failure, closes the launcher too.
 */
class CheckExternalUploadCallback(val presenter: RouterFilterPresenter) {
    @Volatile
    var isCancelled = false
        private set

    fun onCheckStarted() {
        (presenter.page.activityContext as RouterActivity).uploadCheckRunning = true
        presenter.page.runOnUiThread(LoadingRunnable(this))
    }

    fun onFilesChecked(files: ArrayList<UploadFileBeen>) {
        LoadingBuilder.dismiss(presenter.page.supportFragmentManager)
        if (isCancelled) {
            return
        }
        val type = if (files.size == 1) UploadType.external_single else UploadType.external_multiple
        FileUploadPresenter.selectLocation(presenter.page.activityContext, files, type)
        presenter.page.activityContext.finish()
    }

    fun onCheckFailed(e: Exception) {
        LoadingBuilder.dismiss(presenter.page.supportFragmentManager)
        presenter.page.handleException(e, Runnable { presenter.page.activityContext.finish() })
    }

    fun onCancelled() {
        isCancelled = true
        presenter.page.activityContext.finish()
    }
}
