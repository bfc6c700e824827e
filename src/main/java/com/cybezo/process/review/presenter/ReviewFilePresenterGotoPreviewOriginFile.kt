/*
 * Fetches one FileItem by file id from the presenter's model, then wraps this task and that bundle
 * in an OnPostExecute object run through the presenter's runOnUiThread.
 */
package com.cybezo.process.review.presenter

import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.item.FileItem
import lanronia.execute.process.BaseProcessable
import lanronia.execute.process.ProcessParam

class ReviewFilePresenterGotoPreviewOriginFile internal constructor(internal val presenter: ReviewFilePresenter, internal val fileId: Long) : BaseProcessable<ResultBundle<FileItem>>() {

    override fun processInBackground(param: ProcessParam?): ResultBundle<FileItem> {
        return presenter.getModel().getFileItem(fileId)
    }

    override fun onProcessed(param: ProcessParam?, result: ResultBundle<FileItem>) {
        // The result is not inspected here, so a failed lookup is forwarded the same way as a
        // successful one.
        presenter.runOnUiThread(ReviewFilePresenterGotoPreviewOriginFileOnPostExecute(this, result))
    }
}
