package com.cybezo.router

import android.content.DialogInterface

/**
 * Canceling the wait dialog cancels the check of shared files.
 */
class OnLoadingCancelListener(private val loadingRunnable: LoadingRunnable) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        loadingRunnable.parent.onCancelled()
    }
}
