/*
 * Chains three stages for one offline record: wait for the preview service to produce a
 * representation, download it into the offline cache, then encrypt the cached file with the item's
 * version key. Each stage is joined by flatMap and switched back to the main thread.
 * FromPreviewPredicate filters download events before encryption, and FromPreviewObserver receives
 * the result. Preview events update the record and notify the listener along the way. pause and
 * cancel stop all three stages and differ only in pausing or cancelling the download.
 */
package com.cybezo.io.offline.handler

import com.cybezo.io.encryption.RxEncryption
import com.cybezo.io.offline.OfflineUtils
import com.cybezo.io.offline.rx.RxOffline
import com.cybezo.io.preview.PreviewBullet
import com.cybezo.io.preview.PreviewUtils
import com.cybezo.io.preview.rx.RxPreview
import com.cybezo.model.preview.Representation
import com.cybezo.model.transfer.NewOfflineRecord
import com.cybezo.model.transfer.OfflineState
import com.bravilia.transfermanager.download.DownloadConfig
import com.bravilia.transfermanager.download.DownloadManager
import com.bravilia.transfermanager.id.UrlPathIdGenerator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

class FromPreviewHandler : OfflineHandler {

    private val preview: RxPreview
    private val offline: RxOffline
    private val encryption: RxEncryption = RxEncryption()

    constructor(manager: DownloadManager, record: NewOfflineRecord, listener: OfflineInternalListener) : super(record, listener) {
        // The preview is created once per handler in the constructor, for the item's preview kind.
        this.preview = PreviewUtils.createPreview(record.fileItem, OfflineUtils.getPreviewKind(record.fileItem), -1L, null)
        this.offline = RxOffline(manager)
    }

    override fun start() {
        super.start()
        val item = record.fileItem
        // Only a ready representation is passed on to the download step
        preview.observe().observeOn(AndroidSchedulers.mainThread()).filter(Predicate { bullet: PreviewBullet ->
            when (bullet.type) {
                // Type 1 stores the item and its preview kind on the record again and notifies the
                // listener with true; nothing is forwarded.
                1 -> {
                    // While paused, every preview event is dropped before the record is touched,
                    // so a late event does not overwrite the paused state.
                    if (pause) return@Predicate false
                    record.setState(OfflineState.preview_generating)
                    record.fileItem = item
                    record.kind = OfflineUtils.getPreviewKind(item)
                    listener.onRecordUpdated(record, true)
                    return@Predicate false
                }
                // Type 2 only sets the generating state and notifies the listener with false.
                2 -> {
                    if (pause) return@Predicate false
                    record.setState(OfflineState.preview_generating)
                    listener.onRecordUpdated(record, false)
                    return@Predicate false
                }
                // Type 3 saves the representation's download URL on the record without notifying,
                // and is the only type passed to the download stage.
                3 -> {
                    if (pause) return@Predicate false
                    record.setState(OfflineState.preview_generating)
                    record.offlineUrl = (bullet.data as Representation).download_url
                    return@Predicate true
                }
            }
            // Any other bullet type is dropped.
            false
        }).flatMap(Function { bullet: PreviewBullet ->
            val targetPath = OfflineUtils.getFilePath(OfflineUtils.OFFLINE_CACHE, OfflineUtils.getPreviewFileName(item, OfflineUtils.getPreviewKind(item)))
            val representation = bullet.data as Representation
            // Resume values are clamped to 0 as in FromOfflineHandler; for example, current = 0
            // with total = 0 starts a fresh download.
            offline.download(representation.download_url, OfflineUtils.OFFLINE_CACHE, OfflineUtils.getPreviewFileName(item, OfflineUtils.getPreviewKind(item)), DownloadConfig.Builder()
                    .resume(if (record.current > 0L) record.current else 0L, if (record.total > 0L) record.total else 0L)
                    .idGenerator(UrlPathIdGenerator(representation.download_url, targetPath))
                    .build())
        }).observeOn(AndroidSchedulers.mainThread())
                .filter(FromPreviewPredicate(this))
                .flatMap(Function {
                    // Each download event that passes FromPreviewPredicate starts an encryption of
                    // the cached file, keyed by item.file_version_key.
                    val srcPath = OfflineUtils.getFilePath(OfflineUtils.OFFLINE_CACHE, OfflineUtils.getPreviewFileName(item, OfflineUtils.getPreviewKind(item)))
                    encryption.encrypt(srcPath, item.file_version_key)
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(FromPreviewObserver(this))
    }

    override fun cancel() {
        super.cancel()
        preview.cancel()
        offline.cancel()
        encryption.cancel()
    }

    /**
     * Pause cancels the preview and the encryption but only pauses the download.
     */
    override fun pause() {
        super.pause()
        preview.cancel()
        offline.pause()
        encryption.cancel()
    }
}
