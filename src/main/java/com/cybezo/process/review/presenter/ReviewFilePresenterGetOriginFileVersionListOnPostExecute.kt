package com.cybezo.process.review.presenter

import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes.FileVersionListResponse

/**
 * On the main thread: what ReviewFilePresenterGetOriginFileVersionList got goes to the view; a failure to the page's error handling.
 */
class ReviewFilePresenterGetOriginFileVersionListOnPostExecute(private val task: ReviewFilePresenterGetOriginFileVersionList, private val result: ResultBundle<FileVersionListResponse>) : Runnable {

    override fun run() {
        val data = result.data
        if (data != null) {
            task.presenter.view.onCurrentVersionsLoaded(data.versions)
        } else {
            task.presenter.handleException(result.exception)
        }
    }
}
