package com.cybezo.process.review.presenter

import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.item.FileItem

/**
 * On the main thread: what ReviewFilePresenterGotoPreviewOriginFile got goes to the view; a failure to the page's error handling.
 */
class ReviewFilePresenterGotoPreviewOriginFileOnPostExecute(private val task: ReviewFilePresenterGotoPreviewOriginFile, private val result: ResultBundle<FileItem>) : Runnable {

    override fun run() {
        val data = result.data
        if (data != null) {
            task.presenter.view.openOriginFile(data)
        } else {
            task.presenter.handleException(result.exception)
        }
    }
}
