/*
 * Presents the zip children listing as a single Previewable page. A host calls loadPreview with
 * params whose extras are ZipPreviewParams. Those are copied into the inherited view model, and an
 * optional first response is cached as the root listing. The root's first page is then requested
 * through runOnLifecycle with the STARTED state. getPreviewParams and openFolder both depend on
 * loadPreview having run first.
 */
package com.cybezo.preview.zip

import android.arch.lifecycle.Lifecycle
import com.cybezo.decoder.Previewable
import com.cybezo.decoder.common.PreviewParams
import com.cybezo.decoder.listener.OnPreviewStateListener
import com.cybezo.decoder.listener.OnTouchPageListener
import com.cybezo.model.zip.ZipInnerItem
import com.cybezo.model.zip.ZipPreviewParams

class ZipFilePreviewable : Previewable, ZipFileChildrenFragment() {
    private var touchPageListener: OnTouchPageListener? = null
    private var previewStateListener: OnPreviewStateListener? = null
    private var previewParams: PreviewParams? = null
    private var zipPreviewParams: ZipPreviewParams? = null


    override fun setOnTouchPageListener(listener: OnTouchPageListener?) {
        this.touchPageListener = listener
    }

    override fun setOnPreviewStateListener(listener: OnPreviewStateListener?) {
        this.previewStateListener = listener
    }

    /**
     * Opening a folder starts a separate detail activity carrying the same zip params, rather than
     * changing this listing in place.
     */
    override fun openFolder(dirItem: ZipInnerItem) {
        val intent = ZipFileDetailActivity.createIntent(zipPreviewParams!!, dirItem)
        intent.setClass(requireContext(), ZipFileDetailActivity::class.java)
        startActivity(intent)
    }

    /**
     * The whole listing counts as one page to the host.
     */
    override fun getPageCount(): Int {
        return 1
    }

    fun showDocumentPage(isLazy: Boolean) {
        runOnLifecycle(Runnable {
            viewModel?.loadFirstPage(null)
        }, Lifecycle.State.STARTED)
    }

    override fun loadPreview(params: PreviewParams?): Boolean {
        previewParams = params
        zipPreviewParams = params?.getExtraParams() as ZipPreviewParams?
        viewModel?.fileItem = zipPreviewParams?.item
        viewModel?.fileVersion = zipPreviewParams?.fileVersion
        // A missing review id becomes 0, which the view model's canUnzipAll treats as no review.
        viewModel?.reviewId = zipPreviewParams?.reviewId ?: 0L
        val firstResponse = zipPreviewParams?.firstResponse
        // Seeding the cache lets the request that follows skip the network: a firstResponse with
        // page_number 1 is stored under the root key at page 1, and loadFirstPage(null) then finds
        // it. A firstResponse for page 2 is cached too, but page 1 is still fetched.
        if (firstResponse != null) viewModel?.cachePage(null,
                firstResponse.page_number, firstResponse)
        showDocumentPage(true)
        return true
    }

    override fun getPreviewParams(): PreviewParams {
        return previewParams!!
    }
}
