package com.cybezo.process.review.presenter

import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes.FileVersionListResponse

/**
 * On the main thread: what ReviewFilePresenterUpdateFileVersion got goes to the view; a failure to the page's error handling.
 */
class ReviewFilePresenterUpdateFileVersionOnPostExecute(private val task: ReviewFilePresenterUpdateFileVersion, private val result: ResultBundle<FileVersionListResponse>) : Runnable {

    override fun run() {
        val data = result.data
        if (data == null) {
            task.presenter.handleException(result.exception)
        } else if (!data.versions.isEmpty()) {
            // The first version answered is that of the task's item, its file's current one.
            task.item.file_version = data.versions[0]
            task.presenter.view.onFileVersionUpdated(task.item)
        }
    }
}
