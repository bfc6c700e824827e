/*
 * Requests the file list for one id from the presenter's model, then wraps this task and the
 * returned bundle in an OnPostExecute object handed to the presenter's runOnUiThread.
 */
package com.cybezo.process.review.presenter

import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes.ReviewFileListResponse
import lanronia.execute.process.BaseProcessable
import lanronia.execute.process.ProcessParam

class ReviewFilePresenterGetReviewFileList internal constructor(internal val presenter: ReviewFilePresenter, internal val reviewFileId: Long) : BaseProcessable<ResultBundle<ReviewFileListResponse>>() {

    override fun processInBackground(param: ProcessParam?): ResultBundle<ReviewFileListResponse> {
        // The id is forwarded unchanged; no zero or negative check happens here.
        return presenter.getModel().getReviewFiles(reviewFileId)
    }

    override fun onProcessed(param: ProcessParam?, result: ResultBundle<ReviewFileListResponse>) {
        presenter.runOnUiThread(ReviewFilePresenterGetReviewFileListOnPostExecute(this, result))
    }
}
