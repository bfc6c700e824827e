/*
 * Downloads an item's preview from the record's offlineUrl into the offline cache, resuming from
 * the record's saved progress. Each download event is switched to the main thread and passes
 * through FromOfflinePredicate. It then goes through FromOfflineFunction, which gets the target
 * path and item, and reaches FromOfflineObserver on the main thread. pause and cancel each stop
 * both the download and this handler's encryption instance.
 */
package com.cybezo.io.offline.handler

import com.cybezo.io.encryption.RxEncryption
import com.cybezo.io.offline.OfflineUtils
import com.cybezo.io.offline.rx.RxOffline
import com.cybezo.model.transfer.NewOfflineRecord
import com.bravilia.transfermanager.download.DownloadConfig
import com.bravilia.transfermanager.download.DownloadManager
import com.bravilia.transfermanager.id.UrlPathIdGenerator
import io.reactivex.android.schedulers.AndroidSchedulers

class FromOfflineHandler : OfflineHandler {

    private val offline: RxOffline
    private val encryption: RxEncryption = RxEncryption()

    constructor(manager: DownloadManager, record: NewOfflineRecord, listener: OfflineInternalListener) : super(record, listener) {
        this.offline = RxOffline(manager)
    }

    override fun start() {
        super.start()
        val item = record.fileItem
        val targetPath = OfflineUtils.getFilePath(OfflineUtils.OFFLINE_CACHE, OfflineUtils.getPreviewFileName(item, OfflineUtils.getPreviewKind(item)))
        val url = record.offlineUrl
        // Non-positive progress is clamped to 0: current = -1, total = 500 resumes with (0, 500),
        // and current = 200, total = 500 resumes with (200, 500). The id generator gets the same
        // cache directory and file name that download writes to.
        val config = DownloadConfig.Builder()
                .resume(if (record.current > 0L) record.current else 0L, if (record.total > 0L) record.total else 0L)
                .idGenerator(UrlPathIdGenerator(url, targetPath))
                .build()
        offline.download(url, OfflineUtils.OFFLINE_CACHE, OfflineUtils.getPreviewFileName(item, OfflineUtils.getPreviewKind(item)), config)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(FromOfflinePredicate(this))
                .flatMap(FromOfflineFunction(this, targetPath, item))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(FromOfflineObserver(this))
    }

    override fun cancel() {
        super.cancel()
        offline.cancel()
        encryption.cancel()
    }

    /**
     * Pause calls offline.pause where cancel calls offline.cancel; the encryption is cancelled in
     * both.
     */
    override fun pause() {
        super.pause()
        offline.pause()
        encryption.cancel()
    }
}
