/*
 * Fetches version lists for the review files held in an untyped list, then hands the model's
 * result bundle, together with this task, to the presenter's runOnUiThread wrapped in an
 * OnPostExecute object.
 */
package com.cybezo.process.review.presenter

import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes.FileVersionListResponse
import com.cybezo.model.process.review.ReviewFileItem
import lanronia.execute.process.BaseProcessable
import lanronia.execute.process.ProcessParam

class ReviewFilePresenterGetOriginFileVersionList internal constructor(internal val presenter: ReviewFilePresenter, internal val fileList: List<*>) : BaseProcessable<ResultBundle<FileVersionListResponse>>() {

    override fun processInBackground(param: ProcessParam?): ResultBundle<FileVersionListResponse> {
        // Only ReviewFileItem elements reach the model. For [itemA, "x", null] the model gets
        // [itemA], and an empty list is passed on as empty.
        return presenter.getModel().fetchFileVersions(fileList.filterIsInstance<ReviewFileItem>())
    }

    override fun onProcessed(param: ProcessParam?, result: ResultBundle<FileVersionListResponse>) {
        presenter.runOnUiThread(ReviewFilePresenterGetOriginFileVersionListOnPostExecute(this, result))
    }
}
