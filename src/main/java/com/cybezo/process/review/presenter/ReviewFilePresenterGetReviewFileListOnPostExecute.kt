package com.cybezo.process.review.presenter

import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes.ReviewFileListResponse

/**
 * On the main thread: what ReviewFilePresenterGetReviewFileList got goes to the view; a failure to the page's error handling.
 */
class ReviewFilePresenterGetReviewFileListOnPostExecute(private val task: ReviewFilePresenterGetReviewFileList, private val result: ResultBundle<ReviewFileListResponse>) : Runnable {

    override fun run() {
        val data = result.data
        if (data != null) {
            task.presenter.view.onReviewFilesLoaded(data.files)
        } else {
            task.presenter.handleException(result.exception)
        }
    }
}
