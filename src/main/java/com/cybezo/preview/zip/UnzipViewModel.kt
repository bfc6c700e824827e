/*
 * Runs a server-side unzip of a file in two polled phases and publishes overall progress from 0 to
 * 100 through `progress`. On an IO thread it polls the prepare-unzip call until the status is
 * upload_completed (progress 1 to 50), requests saving to the chosen location (52), then polls the
 * save status until save_completed (53 to 99). The final response is handled on the main thread,
 * which sets 100; errors go to the page's exception handler.
 */
package com.cybezo.preview.zip

import com.cybezo.base.framework.BasePageInterface
import com.cybezo.base.framework.mvvm.PageViewModel
import com.cybezo.ext.SimpleObserver
import com.cybezo.folderselect.SpaceLocation
import com.cybezo.api.ZipFileApi
import com.cybezo.model.DataTypes
import com.cybezo.model.item.FileItem
import com.cybezo.model.zip.ZipInnerItem
import com.cybezo.net.scene.NetEngine

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import rxdata.RxData

class UnzipViewModel(pageInterface: BasePageInterface) : PageViewModel(pageInterface) {
    private val pollInterval: Long = 200
    val progress = RxData(0)

    fun unzip(item: FileItem, innerItem: ZipInnerItem?, spaceLocation: SpaceLocation) {

        val item_id = item.id
        val zip_file_id: Long? = innerItem?.inner_id
        var departmentId: Long? = null
        var folderId: Long? = null

        // These checks run in order, so a later match overrides an earlier one: being in a folder
        // replaces the 0 set for a department or personal space, and if none match both ids stay
        // null.
        if (spaceLocation.isDepartmentSpace) {
            departmentId = spaceLocation.departmentId
            folderId = 0
        }
        if (spaceLocation.isPersionalSpace) {
            folderId = 0
        }
        if (spaceLocation.isInFolder) {
            folderId = spaceLocation.folderId
        }

        // When an inner item is given its id is sent as a one-element array; otherwise null is
        // passed.
        val zipFileIds =
                if (zip_file_id != null) longArrayOf(zip_file_id) else null
        progress.setValue(0)
        Observable.create(ObservableOnSubscribe<DataTypes.PrerareUnzipResponse> { emitter ->
            var response: DataTypes.PrerareUnzipResponse? = null
            // The loop has no retry limit and ends only on upload_completed; an exception from
            // execute or sleep ends the stream through onError.
            while (response == null || response.status != "upload_completed") {
                response = NetEngine.request(ZipFileApi.prepareUnzip(item_id)).execute()
                var process: Int = progress.getValue()
                // Unknown statuses keep the previous value, and for example upload_processing with
                // progress 0.5 gives (5 + 22.5).toInt() = 27.
                when (response?.status) {
                    "not_started" -> process = 1
                    "download_started" -> process = 2
                    "download_completed" -> process = 4
                    "upload_started" -> process = 5
                    "upload_processing" -> process = (5 + 45 * response.progress).toInt()
                    "upload_completed" -> process = 50
                }
                progress.setValue(process)
                Thread.sleep(pollInterval)
            }
            emitter.onNext(response)
        }
        ).map(Function<DataTypes.PrerareUnzipResponse, DataTypes.PrerareSaveToResponse> {
            val result = NetEngine.request(ZipFileApi.prepareSaveTo(item_id, null, departmentId, folderId,
                    zipFileIds)).execute()
            // 52 sits between the end of the unzip phase at 50 and the first save status at 53.
            progress.setValue(52)
            result
        }).map(Function<DataTypes.PrerareSaveToResponse, DataTypes.SaveStatusResponse> { alreadySave ->
            var response: DataTypes.SaveStatusResponse? = null
            while (response == null || response.status != "save_completed") {
                response = NetEngine.request(ZipFileApi.getSaveStatus(alreadySave.task_id))
                        .execute()
                var process: Int = progress.getValue()
                // For example save_processing with progress 0.5 gives (55 + 22.0).toInt() = 77.
                when (response?.status) {
                    "not_started" -> process = 53
                    "started" -> process = 55
                    "save_processing" -> process = (55 + 44 * response.progress).toInt()
                    "save_completed" -> process = 99
                }
                progress.setValue(process)
                Thread.sleep(pollInterval)
            }
            response
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : SimpleObserver<DataTypes.SaveStatusResponse>() {
            override fun onNext(t: DataTypes.SaveStatusResponse) {
                onSaved(t)
            }

            private fun onSaved(t: DataTypes.SaveStatusResponse) {
                super.onNext(t)
                // 100 is set only here, after the completed save response reaches the main thread.
                progress.setValue(100)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                pageInterface.handleException(e)
            }
        })
    }

}
