/*
 * Fetches version data for the file items in the given list through the same model call the origin
 * version list task uses, then passes the bundle and this task to the presenter's runOnUiThread.
 */
package com.cybezo.process.review.presenter

import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.model.DataTypes.FileVersionListResponse
import com.cybezo.model.process.review.ReviewFileItem
import lanronia.execute.process.BaseProcessable
import lanronia.execute.process.ProcessParam

class ReviewFilePresenterUpdateFileVersion internal constructor(internal val presenter: ReviewFilePresenter, internal val versions: ArrayList<*>, internal val item: ReviewFileItem) : BaseProcessable<ResultBundle<FileVersionListResponse>>() {

    override fun processInBackground(param: ProcessParam?): ResultBundle<FileVersionListResponse> {
        // Elements that are not ReviewFileItem, nulls included, are dropped before the call; an
        // empty list still reaches the model.
        return presenter.getModel().fetchFileVersions(versions.filterIsInstance<ReviewFileItem>())
    }

    override fun onProcessed(param: ProcessParam?, result: ResultBundle<FileVersionListResponse>) {
        presenter.runOnUiThread(ReviewFilePresenterUpdateFileVersionOnPostExecute(this, result))
    }
}
