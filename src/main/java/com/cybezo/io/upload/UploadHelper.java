/*
 * Coordinates file uploads. enqueueFile creates or reuses a NewUploadRecord and an UploadHandler,
 * both keyed by local path plus folder id, and startNext tells the handler of the earliest queued
 * record to start when that record is waiting. Handlers report back through internalListener,
 * which updates the records list and the handlers map, saves the record through CoreData, passes
 * the event to the UploadListener and UploadQueueListener maps, and for completion and other
 * failures calls startNext. Records saved by an earlier run are loaded once, at construction, and
 * any that are unfinished are marked failed.
 */
package com.cybezo.io.upload;

import android.os.Looper;
import android.support.annotation.MainThread;

import com.coredata.core.CoreData;
import com.cybezo.ext.AppDebug;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.io.upload.handler.DirectUploadHandler;
import com.cybezo.io.upload.handler.ResumableUploadHandler;
import com.cybezo.io.upload.handler.UploadHandler;
import com.cybezo.io.upload.handler.UploadInternalListener;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.coredata.FileFolderService;
import com.cybezo.model.transfer.NewUploadRecord;
import com.cybezo.model.transfer.UploadState;
import com.cybezo.net.NetworkException;
import com.cybezo.net.monitor.NetworkChangeListener;
import com.cybezo.net.monitor.NetworkMonitor;
import com.bravilia.transfermanager.upload.UploadManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Entry point of the upload module.
 * <p>
 * Keeps the queue of {@link NewUploadRecord}s, persists their changes and notifies the registered listeners.
 * Records are uploaded one at a time, the one queued first goes first.
 * All methods are expected to be called on the main thread.
 */
public class UploadHelper {

    /**
     * The instance is created eagerly when the class loads, so the network registration and record
     * loading in the constructor run on whichever thread first touches UploadHelper.
     */
    public static final UploadHelper instance = new UploadHelper();

    /**
     * Listeners are keyed by the caller's tag, so adding a listener under an existing tag replaces
     * the earlier one; notifications follow HashMap iteration order, not registration order.
     */
    final Map<String, UploadListener> listeners = new HashMap<>();

    final Map<String, UploadQueueListener> queueListeners = new HashMap<>();

    private final NetworkChangeListener networkListener = new NetworkChangeListener() {
        @Override
        public void onNetworkChanged(boolean networkAvailable, boolean isMobile) {
            // When connectivity returns and the list is not empty, startNext retries the earliest
            // unfinished record, but it only starts that record if it is in the wait state.
            if (networkAvailable && !records.isEmpty()) {
                startNext();
            }
        }
    };

    private final UploadInternalListener internalListener = new UploadInternalListener() {
        @Override
        public void onRecordAdded(NewUploadRecord record) {
            // A re-enqueued record is already in the list, so this contains check keeps it from
            // being added twice; the record is still saved and announced again.
            if (!records.contains(record)) {
                records.add(record);
            }
            CoreData.getInstance().getDao(NewUploadRecord.class).replaceAsync(record);
            for (UploadListener listener : listeners.values()) {
                listener.onUploadAdded(record);
            }
            for (UploadQueueListener listener : queueListeners.values()) {
                // The queue counts are computed after the record is in the list, so they include
                // it.
                listener.onQueueChanged(getWaitingCount(), getActiveCount(), getFailedCount());
            }
        }

        @Override
        public void onRecordFailed(NewUploadRecord record, Exception e) {
            // The handler is dropped first so that a retry through enqueueRecord installs a new
            // handler under the same key.
            handlers.remove(keyOf(record));
            if (e instanceof NetworkException) {
                NetworkException exception = (NetworkException) e;
                // an expired token or url is retried by queueing the record again
                if (exception.getExceptionType().equals(NetworkException.NetExcep.invalid_upload_token)
                        || exception.getExceptionType().equals(NetworkException.NetExcep.url_expired)) {
                    // enqueueRecord builds a new handler, resets the state to wait and stamps a
                    // new inqueueTime, so the retried record moves behind records queued earlier,
                    // and listeners see it as added rather than failed. This relies on the record
                    // no longer being in an executing or ready state, because enqueueFile returns
                    // early if it is.
                    enqueueRecord(record);
                    return;
                }
            }
            CoreData.getInstance().getDao(NewUploadRecord.class).replaceAsync(record);
            for (UploadListener listener : listeners.values()) {
                listener.onUploadFailed(record, e);
            }
            for (UploadQueueListener listener : queueListeners.values()) {
                listener.onQueueChanged(getWaitingCount(), getActiveCount(), getFailedCount());
            }
            // Moves the queue on to the next record so that one failure does not leave the others
            // idle.
            startNext();
        }

        @Override
        public void onRecordStateChanged(NewUploadRecord record, boolean isWaiting) {
            // Only the move into waiting is saved; the move into started is only announced to
            // listeners, and the progress callbacks save the record after that.
            if (isWaiting) {
                CoreData.getInstance().getDao(NewUploadRecord.class).replaceAsync(record);
            }
            for (UploadListener listener : listeners.values()) {
                if (isWaiting) listener.onUploadWaiting(record); else listener.onUploadStarted(record);
            }
        }

        @Override
        public void onRecordProgress(NewUploadRecord record) {
            // Each progress callback writes the whole record again, so the stored record holds the
            // last progress that was reported.
            CoreData.getInstance().getDao(NewUploadRecord.class).replaceAsync(record);
            for (UploadListener listener : listeners.values()) {
                listener.onUploadProgress(record);
            }
        }

        @Override
        public void onRecordCompleted(NewUploadRecord record) {
            // The record leaves both the list and the handler map before startNext runs, so
            // startNext cannot pick it again.
            UploadHelper.this.records.remove(record);
            handlers.remove(keyOf(record));
            CoreData.getInstance().getDao(NewUploadRecord.class).replaceAsync(record);
            FileFolderService.getInstance().replace(record.fileItem);
            for (UploadListener listener : listeners.values()) {
                listener.onUploadSucceed(record);
            }
            for (UploadQueueListener listener : queueListeners.values()) {
                listener.onQueueChanged(getWaitingCount(), getActiveCount(), getFailedCount());
            }
            startNext();
        }

        @Override
        public void onRecordDeleted(NewUploadRecord record) {
            CoreData.getInstance().getDao(NewUploadRecord.class).replaceAsync(record);
            for (UploadListener listener : listeners.values()) {
                listener.onUploadDeleted(record);
            }
        }
    };

    /**
     * Records known to the helper. Failed and paused records stay in this list, while completed
     * and canceled records are removed. The order in which records start comes from inqueueTime,
     * not from their position in the list.
     */
    final List<NewUploadRecord> records = new ArrayList<>();
    /**
     * Handlers by record key. Only enqueueFile adds entries, so records loaded from storage have
     * no handler until they are enqueued again.
     */
    final Map<String, UploadHandler> handlers = new HashMap<>();

    /**
     * For example, the path /sdcard/a.jpg in folder 42 gives the key /sdcard/a.jpg#42, so the same
     * file queued into two folders produces two separate records.
     */
    private String recordKey(String localPath, long folderId) {
        return localPath + '#' + folderId;
    }

    final String keyOf(NewUploadRecord newUploadRecord) {
        return recordKey(newUploadRecord.fileSavePath, newUploadRecord.folder_id);
    }

    /**
     * Every handler shares this manager, and all of its uploads run on a single background thread.
     * The expiry callbacks only log a warning, and the confirmation callbacks do nothing.
     */
    private UploadManager manager = new UploadManager.Builder()
            .executor(Executors.newSingleThreadExecutor())
            .confirmStatusCallback(new UploadManager.ConfirmStatusCallback() {
                @Override
                public void onTokenExpired(String url, Throwable e) {
                    AppDebug.warn("PicTest", "upload token expired!", new Throwable());
                }

                @Override
                public void onConfirmFailed(Response confirmResponse) {
                }
            })
            .chunksBlockConfirmer(new UploadManager.ChunksBlockConfirmer() {
                @Override
                public void onBlockExpired(String url, Throwable e) {
                    AppDebug.warn("PicTest", "upload token expired!", new Throwable());
                }

                @Override
                public void onBlockConfirmed(Response response) {
                }
            })
            .chunkUploadConfirmer(new UploadManager.ChunkUploadConfirmer() {

                @Override
                public void onChunkExpired(String uploadToken, String upToken, int blockIndex, int chunkIndex, Throwable e) {
                    AppDebug.warn("PicTest", "upload token expired!", new Throwable());
                }

                @Override
                public void onChunkConfirmed(Response response, int chunkIndex) {
                }
            })
            .build();

    /**
     * Loading runs in the background, so records queued before it finishes are already in the list
     * when the stored records are merged in.
     */
    private UploadHelper() {
        NetworkMonitor.instance.addListener(UploadHelper.class.getSimpleName(), networkListener);
        loadRecords();
    }

    /**
     * Starts the record that was queued first among the unfinished ones, if it is waiting.
     */
    final void startNext() {
        if (records.isEmpty()) return;
        NewUploadRecord toStart = null;
        // For example, with unfinished records queued at times 100 and 50, the one at 50 is
        // chosen. If that record is executing rather than waiting, nothing else is started, which
        // keeps uploads to one at a time.
        for (NewUploadRecord one : records) {
            if (UploadState.isFinished(one.getState())) continue;
            if (toStart == null) {
                toStart = one;
                continue;
            }
            if (one.inqueueTime < toStart.inqueueTime) {
                toStart = one;
            }
        }
        if (toStart == null) {
            return;
        }
        if (toStart.getState().equals(UploadState.wait)) {
            // This expects a handler under the chosen record's key; enqueueFile stores the handler
            // before it calls startNext.
            handlers.get(keyOf(toStart)).start();
        }
    }

    private void loadRecords() {
        Observable.create(new ObservableOnSubscribe<List<NewUploadRecord>>() {
            @Override
            public void subscribe(ObservableEmitter<List<NewUploadRecord>> emitter) {
                // The DAO query is synchronous, which is why this runs on the io scheduler.
                List<NewUploadRecord> records = CoreData.getInstance().getDao(NewUploadRecord.class).queryListSync();
                if (records != null) {
                    for (NewUploadRecord one : records) {
                        // Handlers do not survive a restart, so any record that the previous run
                        // left unfinished is marked failed and saved, and it has to be enqueued
                        // again before it can upload.
                        if (!UploadState.isFinished(one.getState())) {
                            one.setState(UploadState.failed);
                            CoreData.getInstance().getDao(NewUploadRecord.class).replaceAsync(one);
                        }
                    }
                }
                // A null query result is replaced by an empty list, so the consumer always
                // receives a list.
                emitter.onNext(records != null ? records : new ArrayList<NewUploadRecord>());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<NewUploadRecord>>() {
            // This runs on the main thread, so merging into the records list happens on the same
            // thread as the helper's public methods.
            @Override
            public void accept(List<NewUploadRecord> records) {
                if (records != null) {
                    // Records queued since the start are already in the list.
                    for (NewUploadRecord one : records) {
                        if (!UploadHelper.this.records.contains(one)) UploadHelper.this.records.add(one);
                    }
                }
                for (UploadQueueListener listener : queueListeners.values()) {
                    listener.onQueueChanged(getWaitingCount(), getActiveCount(), getFailedCount());
                }
            }
        });
    }

    private void checkMainThread() {
        // A call from the wrong thread is only logged, with a stack trace, and the method carries
        // on.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            AppDebug.warn("UploadHelper", "all methods of UploadHelper should be called in main thread!!", new Throwable());
        }
    }

    @MainThread
    public List<NewUploadRecord> getRecordsByFolder(long folderId) {
        checkMainThread();
        // The result is a new list that holds the same record objects, so a change made to one of
        // those records is seen by the helper as well.
        List<NewUploadRecord> records = new ArrayList<>();
        for (NewUploadRecord one : this.records) {
            if (one.folder_id == folderId) {
                records.add(one);
            }
        }
        return records;
    }

    @MainThread
    public void ensureMainThread() {
        checkMainThread();
    }

    @MainThread
    public void enqueueBeen(long folderId, UploadFileBeen uploadFileBeen) {
        enqueueFile(folderId, uploadFileBeen.getPath(), uploadFileBeen.getTarget_file_id());
    }

    /**
     * Queues the file for upload, reusing a known record for the same path and folder.
     * Does nothing while that file is already being uploaded into the folder.
     */
    @MainThread
    public void enqueueFile(long folderId, String localPath, long targetFileId) {
        checkMainThread();
        // isUploading only blocks records that are executing or ready; a record with the same key
        // in any other state falls through and is reused below.
        if (isUploading(localPath, folderId))
            return;
        NewUploadRecord record = null;
        for (NewUploadRecord one : records) {
            if (keyOf(one).equals(recordKey(localPath, folderId))) {
                record = one;
                break;
            }
        }
        final UploadHandler handler;
        // A known record resumes only if it supports resumable upload; otherwise both known and
        // new records get a direct upload handler.
        if (record != null && record.supportResumable()) {
            handler = new ResumableUploadHandler(manager, record, internalListener);
        } else if (record != null && !record.supportResumable()) {
             handler = new DirectUploadHandler(manager, record, internalListener);
        } else {
            record = new NewUploadRecord(folderId, targetFileId, localPath, SystemHelper.fileInfo(localPath));
            handler = new DirectUploadHandler(manager, record, internalListener);
        }
        // The state and inqueueTime are reset on every enqueue, so a re-queued record is ordered
        // by the time of this call.
        record.setState(UploadState.wait);
        record.inqueueTime = System.currentTimeMillis();
        // The handler is stored after the added callback and before startNext, which looks it up
        // by key; a handler already stored under that key is replaced.
        internalListener.onRecordAdded(record);
        handlers.put(recordKey(localPath, folderId), handler);
        startNext();
    }

    @MainThread
    public void enqueueRecord(NewUploadRecord newUploadRecord) {
        // The record is found again by its path and folder and reused, together with its target
        // file id.
        enqueueFile(newUploadRecord.folder_id, newUploadRecord.fileSavePath, newUploadRecord.target_file_id);
    }

    /**
     * @param tag tag of listener
     */
    @MainThread
    public void removeUploadListener(String tag) {
        checkMainThread();
        listeners.remove(tag);
    }

    @MainThread
    public void addUploadListener(String tag, UploadListener listener) {
        checkMainThread();
        listeners.put(tag, listener);
    }

    @MainThread
    public void addQueueListener(String tag, UploadQueueListener queueListener) {
        checkMainThread();
        queueListeners.put(tag, queueListener);
    }

    @MainThread
    public boolean isUploading(String localPath, long folderId) {
        checkMainThread();
        for (NewUploadRecord record : records) {
            if (keyOf(record).equals(recordKey(localPath, folderId))
                    && (UploadState.isExecuting(record.getState()) || UploadState.isReady(record.getState()))) {
                return true;
            }
        }
        return false;
    }

    @MainThread
    public void cancelAll() {
        checkMainThread();
        Iterator<NewUploadRecord> it = records.iterator();
        while (it.hasNext()) {
            NewUploadRecord toCancel = it.next();
            // Each record's handler is removed and cancelled, and then the whole stored table is
            // cleared with a single deleteAllAsync.
            UploadHandler handler = handlers.remove(keyOf(toCancel));
            if (handler != null) {
                handler.cancel();
            }
            toCancel.setState(UploadState.canceled);
            it.remove();
        }
        CoreData.getInstance().getDao(NewUploadRecord.class).deleteAllAsync();
    }

    @MainThread
    public void cancelRecord(NewUploadRecord newUploadRecord) {
        checkMainThread();
        // The handler is cancelled before the record is looked up, so its upload is stopped even
        // if the record is no longer in the list.
        final UploadHandler handler = handlers.remove(keyOf(newUploadRecord));
        if (handler != null) {
            handler.cancel();
        }
        Iterator<NewUploadRecord> it = records.iterator();
        while (it.hasNext()) {
            NewUploadRecord toCancel = it.next();
            if (keyOf(toCancel).equals(keyOf(newUploadRecord))) {
                toCancel.setState(UploadState.canceled);
                it.remove();
                // The stored row is deleted by the record's index instead of saving the canceled
                // state, so a canceled record is gone after a restart.
                CoreData.getInstance().getDao(NewUploadRecord.class).deleteByKeyAsync(toCancel.getIndex());
                for (UploadListener listener : listeners.values()) {
                    listener.onUploadCanceled(toCancel);
                }
                for (UploadQueueListener listener : queueListeners.values()) {
                    listener.onQueueChanged(getWaitingCount(), getActiveCount(), getFailedCount());
                }
                break;
            }
        }
        // This runs even when no record matched, and starts whichever record is next in line.
        startNext();
    }

    @MainThread
    public void removeQueueListener(String tag) {
        checkMainThread();
        queueListeners.remove(tag);
    }

    /**
     * @return a copy of all known records
     */
    @MainThread
    public List<NewUploadRecord> getRecords() {
        checkMainThread();
        return new ArrayList<>(records);
    }

    @MainThread
    public void pauseRecord(NewUploadRecord newUploadRecord) {
        checkMainThread();
        // The handler is removed, not just paused, so resuming needs enqueueFile or enqueueRecord
        // to build a new handler; in any case startNext only starts records that are in the wait
        // state.
        UploadHandler handler = handlers.remove(keyOf(newUploadRecord));
        if (handler != null) {
            handler.pause();
        }
        for (NewUploadRecord one : records) {
            if (keyOf(one).equals(keyOf(newUploadRecord))) {
                one.setState(UploadState.paused);
                CoreData.getInstance().getDao(NewUploadRecord.class).replaceAsync(one);
                for (UploadListener listener : listeners.values()) {
                    listener.onUploadPaused(one);
                }
                for (UploadQueueListener listener : queueListeners.values()) {
                    listener.onQueueChanged(getWaitingCount(), getActiveCount(), getFailedCount());
                }
                break;
            }
        }
        startNext();
    }

    @MainThread
    public int getWaitingCount() {
        // The three counters are recomputed on every call by scanning every record, and each
        // onQueueChanged notification reads all three together.
        checkMainThread();
        int count = 0;
        for (NewUploadRecord record : records) {
            if (UploadState.isWaiting(record.getState())) {
                count++;
            }
        }
        return count;
    }

    @MainThread
    public int getActiveCount() {
        // Records waiting for the network are counted as active, along with executing ones, rather
        // than as waiting.
        checkMainThread();
        int count = 0;
        for (NewUploadRecord record : records) {
            if (UploadState.isExecuting(record.getState()) || UploadState.isWaitingForNet(record.getState())) {
                count++;
            }
        }
        return count;
    }

    @MainThread
    public int getFailedCount() {
        checkMainThread();
        int count = 0;
        // Only records whose state is exactly failed are counted; a failed record that is enqueued
        // again moves back to wait and drops out of this count.
        for (NewUploadRecord record : records) {
            if (UploadState.failed.equals(record.getState())) {
                count++;
            }
        }
        return count;
    }
}
