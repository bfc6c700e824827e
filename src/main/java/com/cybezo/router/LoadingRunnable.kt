/*
 * Shows a cancelable loading dialog on the page of the parent callback's presenter and routes
 * cancellation to OnLoadingCancelListener with this runnable.
 */
package com.cybezo.router

import com.cybezo.base.dialog.LoadingBuilder
import com.cybezo.zjut.R

class LoadingRunnable(internal val parent: CheckExternalUploadCallback) : Runnable {

    override fun run() {
        LoadingBuilder.builder()
                .message(parent.presenter.getString(R.string.loading))
                .cancelable(true)
                .cancelOnTouchOutside(false)
                .onCancelListener(OnLoadingCancelListener(this))
                .build()
                .show(parent.presenter.page.supportFragmentManager)
    }
}
