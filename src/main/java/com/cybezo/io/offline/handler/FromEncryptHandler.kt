/*
 * Encrypts a preview file already in the offline cache with the item's file version key, and hands
 * the result to FromEncryptOfflineConsumer on the main thread.
 */
package com.cybezo.io.offline.handler

import com.cybezo.io.encryption.RxEncryption
import com.cybezo.io.offline.OfflineUtils
import com.cybezo.model.transfer.NewOfflineRecord
import io.reactivex.android.schedulers.AndroidSchedulers

class FromEncryptHandler(record: NewOfflineRecord, listener: OfflineInternalListener) : OfflineHandler(record, listener) {

    private val encryption: RxEncryption = RxEncryption()

    override fun start() {
        super.start()
        val item = record.fileItem
        // The path is built from the same cache directory and preview-name expression the download
        // handlers use, so it names the file they write.
        val srcPath = OfflineUtils.getFilePath(OfflineUtils.OFFLINE_CACHE, OfflineUtils.getPreviewFileName(item, OfflineUtils.getPreviewKind(item)))
        encryption.encrypt(srcPath, item.file_version_key).observeOn(AndroidSchedulers.mainThread())
                .subscribe(FromEncryptOfflineConsumer(this))
    }

    override fun cancel() {
        super.cancel()
        encryption.cancel()
    }

    /**
     * Pause cancels the encryption, the same as cancel does.
     */
    override fun pause() {
        super.pause()
        encryption.cancel()
    }
}
