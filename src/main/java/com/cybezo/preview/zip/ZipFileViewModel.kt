/*
 * Loads, caches and publishes pages of a zip archive's directory listings, and guards the unzip
 * actions. requestPage serves a page from the cache or fetches it through NetEngine, stores it
 * with cachePage and pushes a ZipChildrenResponse into pageData. Observers filter that one stream
 * down to the directory they show. fileItem, fileVersion and reviewId become request arguments, so
 * they must be set before loading. cachePage also records any listing with more than 1000 entries,
 * which openUnzip checks along with encryption and download permission.
 */
package com.cybezo.preview.zip

import android.app.Application
import android.arch.lifecycle.LifecycleOwner
import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.util.SparseArray

import com.cybezo.api.ZipFileApi
import com.cybezo.base.anim.CybezoAnimationUtils
import com.cybezo.base.dialog.SimpleDialogBuilder
import com.cybezo.base.framework.mvvm.BaseViewModel
import com.cybezo.folderlist.PermissionsManager
import com.cybezo.model.DataTypes.FileVersion
import com.cybezo.model.DataTypes.ZipFileListResponse
import com.cybezo.model.item.FileItem
import com.cybezo.model.zip.ZipInnerItem
import com.cybezo.net.NetUtils
import com.cybezo.net.scene.NetEngine
import com.cybezo.zjut.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers

import rxdata.RxData

class ZipFileViewModel(application: Application) : BaseViewModel(application) {
    /**
     * One stream serves every directory; each value carries its dirItem so observePageData can
     * route it.
     */
    val pageData = RxData<ZipChildrenResponse>()
    var fileItem: FileItem? = null
    var fileVersion: FileVersion? = null
    var reviewId: Long = 0

    class ZipChildrenResponse(val dirItem: ZipInnerItem?, val response: ZipFileListResponse)

    /**
     * Unzip-all is allowed only when no version is chosen, reviewId is 0 or less, and no
     * share-link headers are present.
     */
    fun canUnzipAll(): Boolean {
        return fileVersion == null && reviewId <= 0L && !NetUtils.hasShareLinkHeaders()
    }

    /* set once a listing reports more than 1000 entries; unzipping is refused afterwards */
    private var hasTooManyItems = false
    /**
     * The outer key comes from cacheKey and the inner SparseArray is indexed by page number.
     */
    private val pageCache = LinkedHashMap<String, SparseArray<ZipFileListResponse>>()

    /**
     * Example: the root listing of fileItem id 42 gives first_screen_42, and a directory with
     * inner_id 7 gives screen_7, so directory keys do not include the file id.
     */
    private fun cacheKey(dirItem: ZipInnerItem?): String {
        return if (dirItem == null) {
            "first_screen_${fileItem?.id}"
        } else
            "screen_${dirItem.inner_id}"
    }

    /**
     * A cache hit publishes synchronously and makes no network call.
     */
    private fun requestPage(dirItem: ZipInnerItem?, page: Int) {
        val cached = getCachedPage(dirItem, page)
        if (cached != null) {
            pageData.setValue(ZipChildrenResponse(dirItem, cached))
            return
        }
        // Missing ids are sent as 0; a null dirItem sends inner id 0, which requests the root.
        NetEngine.request(ZipFileApi.getZipFileList(
                fileItem?.id ?: 0L,
                fileVersion?.id ?: 0L,
                reviewId,
                (dirItem?.inner_id ?: 0L),
                page))
                .toObservable()
                .subscribe(Consumer { response: ZipFileListResponse ->
                    cachePage(dirItem, page, response)
                    // Caching before publishing means a later request for this directory and page
                    // is answered from pageCache.
                    pageData.setValue(ZipChildrenResponse(dirItem, response))
                }, Consumer { _: Throwable ->
                    // A failed listing publishes nothing.
                })
    }

    private fun getCachedPage(dirItem: ZipInnerItem?, page: Int): ZipFileListResponse? {
        return pageCache[cacheKey(dirItem)]?.get(page)
    }


    /**
     * The equality check means a null dirItem matches only root responses; empty wraps are
     * skipped, and results arrive on the main thread.
     */
    fun observePageData(dirItem: ZipInnerItem?, owner: LifecycleOwner): Observable<RxData.DataWrap<ZipChildrenResponse>> {
        return pageData.observe(owner).subscribeOn(Schedulers.io())
                .filter(Predicate { !it.isEmpty() && it.getValue().dirItem == dirItem })
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun loadFirstPage(dirItem: ZipInnerItem?) {
        loadPage(dirItem, 1)
    }

    fun loadPage(dirItem: ZipInnerItem?, page: Int) {
        requestPage(dirItem, page)
    }

    fun cachePage(dirItem: ZipInnerItem?, page: Int, value: ZipFileListResponse) {
        // Example: asking for page 3 and getting page_number 2 stores nothing, though requestPage
        // still publishes that response.
        if (page != value.page_number) return//cache only when the response belongs to the requested page
        // Nothing in this class clears the flag once it is set.
        if (value.total_count > 1000) {
            hasTooManyItems = true
        }
        val key = cacheKey(dirItem)
        // This local shadows the field, so the field is reached as this.pageCache.
        var pageCache = pageCache[key]
        if (pageCache == null) {
            pageCache = SparseArray<ZipFileListResponse>()
            this.pageCache[key] = pageCache
        }
        pageCache.put(value.page_number, value)
    }

    /**
     * The version name wins over the item name, and it falls back to an empty string when both are
     * null.
     */
    val displayName: String
        get() = fileVersion?.name ?: fileItem?.name ?: ""


    /**
     * Returning false leaves the menu tap to the caller, both when unzip-all is not allowed and
     * when the text does not match.
     */
    fun handleUnzipAllMenu(activity: FragmentActivity, fileItem: FileItem, menuText: String): Boolean {
        if (!canUnzipAll()) return false
        if (menuText == getString(R.string.unzip_all)) {
            // The archive whose bar was tapped, which need not be the one loaded last.
            this.fileItem = fileItem
            this.openUnzip(activity, null)
            return true
        }
        return false
    }

    /**
     * Unlike unzip-all, this path does not check canUnzipAll.
     */
    fun handleUnzipMenu(activity: FragmentActivity, innerItem: ZipInnerItem, menuText: String): Boolean {
        if (menuText == getString(R.string.unzip)) {
            this.openUnzip(activity, innerItem)
            return true
        }
        return false
    }

    /**
     * The checks run in order (encryption, then download permission, then entry count); the first
     * that fails shows its dialog under the tag dialog_unzip and stops.
     */
    private fun openUnzip(activity: FragmentActivity, innerItem: ZipInnerItem?) {
        if (fileItem?.is_encrypted == true) {
            SimpleDialogBuilder.builder()
                    .message(getString(R.string.unzip_tip_encrypted)).positiveText(getString(R.string.know)).build().show(activity.supportFragmentManager, "dialog_unzip")
            return
        }
        if (!PermissionsManager.canDownload(fileItem?.parsePermissions())) {
            SimpleDialogBuilder.builder()
                    .message(getString(R.string.unzip_tip_download)).positiveText(getString(R.string.know)).build().show(activity.supportFragmentManager, "dialog_unzip")
            return
        }
        if (hasTooManyItems) {
            SimpleDialogBuilder.builder()
                    .message(getString(R.string.unzip_tip_count_more_than_1000)).positiveText(getString(R.string.know)).build().show(activity.supportFragmentManager, "dialog_unzip")
            return
        }
        val intent = Intent(activity, UnzipActivity::class.java)
        intent.putExtra("item", fileItem)
        // A null innerItem, as passed from handleUnzipAllMenu, leaves this extra out.
        if (innerItem != null) {
            intent.putExtra("zip_inner_item", innerItem)
        }
        activity.startActivity(intent)
        CybezoAnimationUtils.overrideEnterAnimation(activity)
    }
}
