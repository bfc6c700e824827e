package com.cybezo.io.offline;

import com.bravilia.transfermanager.download.DownloadManager;
import com.bravilia.transfermanager.download.cache.NoCacheHandler;
import com.coredata.core.CoreData;
import com.cybezo.CybezoApplication;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.io.offline.handler.FromEncryptHandler;
import com.cybezo.io.offline.handler.FromOfflineHandler;
import com.cybezo.io.offline.handler.FromPreviewHandler;
import com.cybezo.io.offline.handler.OfflineHandler;
import com.cybezo.io.offline.handler.OfflineInternalListener;
import com.cybezo.model.coredata.NewOfflineItemService;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.transfer.NewOfflineItem;
import com.cybezo.model.transfer.NewOfflineRecord;
import com.cybezo.model.transfer.OfflineState;
import com.cybezo.net.monitor.NetworkChangeListener;
import com.cybezo.net.monitor.NetworkMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The queue of offline copies: each file is fetched (its preview first made by the server), then
 * encrypted into the offline store, one record at a time, the one queued first going first.
 * Records are kept in CoreData; a finished one leaves the queue and its file becomes a stored
 * NewOfflineItem. Listeners are told on the main thread, and all methods are called on it.
 */
public class OfflineHelper {

    public static final OfflineHelper instance = new OfflineHelper();

    private final Map<String, OfflineListener> listeners = new LinkedHashMap<>();
    /**
     * The records not finished yet, in the order they were queued.
     */
    private final List<NewOfflineRecord> records = new ArrayList<>();
    private final Map<Long, OfflineHandler> handlers = new HashMap<>();

    private final DownloadManager manager = new DownloadManager.Builder()
            .connectionFactory(new CybezoOfflineConnection.Factory())
            .resumable(true)
            .executor(Executors.newSingleThreadExecutor())
            .cacheHandler(new NoCacheHandler())
            .build();

    private final OfflineInternalListener internalListener = new OfflineInternalListener() {
        @Override
        public void onRecordUpdated(NewOfflineRecord record, Boolean save) {
            if (save) {
                CoreData.getInstance().getDao(NewOfflineRecord.class).replaceAsync(record);
            }
            OfflineState state = record.getState();
            if (OfflineState.isSucceed(state)) {
                finish(record);
            } else if (OfflineState.isFailed(state)) {
                handlers.remove(record.index);
                if (!isNetworkAvailable()) {
                    waitForNet(record);
                } else {
                    for (OfflineListener listener : listeners()) {
                        listener.onOfflineFailed(record, record.exception);
                    }
                }
                startNext();
            } else if (state == OfflineState.preview_generating) {
                for (OfflineListener listener : listeners()) {
                    listener.onOfflinePreviewGenerating(record);
                }
            } else if (state == OfflineState.download_update) {
                for (OfflineListener listener : listeners()) {
                    listener.onOfflineProgress(record);
                }
            } else if (state == OfflineState.encrypt_update) {
                for (OfflineListener listener : listeners()) {
                    listener.onOfflineEncrypting(record);
                }
            }
        }
    };

    /**
     * When the network goes, the running record waits for it; when it comes back, the waiting
     * records are queued again.
     */
    private final NetworkChangeListener networkListener = new NetworkChangeListener() {
        @Override
        public void onNetworkChanged(boolean networkAvailable, boolean isMobile) {
            if (networkAvailable) {
                for (NewOfflineRecord record : new ArrayList<>(records)) {
                    if (OfflineState.isWaitingForNet(record.getState())) {
                        record.setState(OfflineState.wait);
                    }
                }
                startNext();
            } else {
                for (NewOfflineRecord record : new ArrayList<>(records)) {
                    OfflineHandler handler = handlers.remove(record.index);
                    if (handler != null) {
                        handler.pause();
                        waitForNet(record);
                    }
                }
            }
        }
    };

    private OfflineHelper() {
        NetworkMonitor.instance.addListener(OfflineHelper.class.getSimpleName(), networkListener);
        loadRecords();
    }

    /**
     * Reads stored records off the main thread. Records unfinished at the last exit have no
     * handler now: they come back failed, to be queued again.
     */
    private void loadRecords() {
        Observable.create(new ObservableOnSubscribe<List<NewOfflineRecord>>() {
            @Override
            public void subscribe(ObservableEmitter<List<NewOfflineRecord>> emitter) {
                List<NewOfflineRecord> stored = CoreData.getInstance().getDao(NewOfflineRecord.class).queryListSync();
                List<NewOfflineRecord> unfinished = new ArrayList<>();
                if (stored != null) {
                    for (NewOfflineRecord one : stored) {
                        if (!OfflineState.isSucceed(one.getState())) {
                            one.setState(OfflineState.failed);
                            unfinished.add(one);
                        }
                    }
                }
                emitter.onNext(unfinished);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<NewOfflineRecord>>() {
            @Override
            public void accept(List<NewOfflineRecord> unfinished) {
                for (NewOfflineRecord one : unfinished) {
                    if (find(one.fileItem) == null) {
                        records.add(one);
                    }
                }
            }
        });
    }

    public void addListener(String tag, OfflineListener listener) {
        listeners.put(tag, listener);
    }

    public void removeListener(String tag) {
        listeners.remove(tag);
    }

    private List<OfflineListener> listeners() {
        return new ArrayList<>(listeners.values());
    }

    public void addOffline(FileItem item) {
        addOffline(item, false);
    }

    /**
     * Queues an offline copy of the file; update says it replaces a copy already kept. A file
     * already queued or running is left alone; a failed, paused or waiting one is queued again,
     * going on from where it stopped unless the file has another version now.
     */
    public void addOffline(FileItem item, boolean update) {
        NewOfflineRecord record = find(item);
        if (record != null) {
            OfflineState state = record.getState();
            if (OfflineState.isWaiting(state) || OfflineState.isReady(state) || OfflineState.isExecuting(state)) {
                return;
            }
            if (!item.getFile_version_key().equals(record.fileItem.getFile_version_key())) {
                record.offlineUrl = null;
                record.current = 0;
                record.total = 0;
            }
            record.fileItem = item;
            record.update = record.update || update;
            records.remove(record);
        } else {
            record = new NewOfflineRecord(item, update);
        }
        records.add(record);
        record.exception = null;
        record.encrypted = 0;
        record.setState(OfflineState.wait);
        CoreData.getInstance().getDao(NewOfflineRecord.class).replaceAsync(record);
        for (OfflineListener listener : listeners()) {
            listener.onOfflineAdded(record);
        }
        startNext();
    }

    /**
     * Stops the file's offline copy and takes it off the queue.
     */
    public void stopOffline(FileItem item) {
        NewOfflineRecord record = find(item);
        if (record == null) {
            return;
        }
        OfflineHandler handler = handlers.remove(record.index);
        if (handler != null) {
            handler.cancel();
        }
        records.remove(record);
        CoreData.getInstance().getDao(NewOfflineRecord.class).deleteByKeyAsync(record.index);
        for (OfflineListener listener : listeners()) {
            listener.onOfflineCancelled(record);
        }
        startNext();
    }

    /**
     * Holds the file's offline copy where it is; addOffline goes on with it.
     */
    public void pauseOffline(FileItem item) {
        NewOfflineRecord record = find(item);
        if (record == null || OfflineState.isFailed(record.getState()) || OfflineState.isPaused(record.getState())) {
            return;
        }
        OfflineHandler handler = handlers.remove(record.index);
        if (handler != null) {
            handler.pause();
        }
        record.setState(OfflineState.paused);
        CoreData.getInstance().getDao(NewOfflineRecord.class).replaceAsync(record);
        for (OfflineListener listener : listeners()) {
            listener.onOfflinePaused(record);
        }
        startNext();
    }

    /**
     * Whether the file's offline copy is being made now.
     */
    public boolean isSyncing(FileItem item) {
        NewOfflineRecord record = find(item);
        return record != null && (OfflineState.isReady(record.getState()) || OfflineState.isExecuting(record.getState()));
    }

    /**
     * Whether the file's offline copy waits its turn, or for the network.
     */
    public boolean isSyncPending(FileItem item) {
        NewOfflineRecord record = find(item);
        return record != null && (OfflineState.isWaiting(record.getState()) || OfflineState.isWaitingForNet(record.getState()));
    }

    /**
     * @return a copy of the records not finished yet, in the order they were queued
     */
    public List<NewOfflineRecord> getRecords() {
        return new ArrayList<>(records);
    }

    private NewOfflineRecord find(FileItem item) {
        for (NewOfflineRecord record : records) {
            if (record.fileItem != null && record.fileItem.id == item.id) {
                return record;
            }
        }
        return null;
    }

    /**
     * Starts the first waiting record, unless one runs already or the network is away.
     */
    private void startNext() {
        NewOfflineRecord next = null;
        for (NewOfflineRecord record : records) {
            OfflineState state = record.getState();
            if (OfflineState.isReady(state) || OfflineState.isExecuting(state)) {
                return;
            }
            if (next == null && OfflineState.isWaiting(state)) {
                next = record;
            }
        }
        if (next == null || !isNetworkAvailable()) {
            return;
        }
        OfflineHandler handler = createHandler(next);
        handlers.put(next.index, handler);
        next.setState(OfflineState.ready);
        for (OfflineListener listener : listeners()) {
            listener.onOfflineStarted(next);
        }
        handler.start();
    }

    /**
     * A record whose file is fully downloaded is only encrypted; one whose download address is
     * known goes on downloading; any other starts from the file's preview.
     */
    private OfflineHandler createHandler(NewOfflineRecord record) {
        String downloaded = OfflineUtils.getFilePath(OfflineUtils.OFFLINE_CACHE,
                OfflineUtils.getPreviewFileName(record.fileItem, OfflineUtils.getPreviewKind(record.fileItem)));
        if (record.total > 0 && new File(downloaded).length() == record.total) {
            return new FromEncryptHandler(record, internalListener);
        } else if (record.offlineUrl != null) {
            return new FromOfflineHandler(manager, record, internalListener);
        }
        return new FromPreviewHandler(manager, record, internalListener);
    }

    /**
     * The copy is kept: its NewOfflineItem replaces the file's earlier one, whose kept file is
     * deleted when it is another.
     */
    private void finish(NewOfflineRecord record) {
        handlers.remove(record.index);
        records.remove(record);
        NewOfflineItem earlier = NewOfflineItemService.instance().queryByFileId(record.fileItem.id);
        if (earlier != null && earlier.fileSaveIn != null && !earlier.fileSaveIn.equals(record.fileSaveIn)) {
            SystemHelper.deleteFile(earlier.fileSaveIn);
        }
        NewOfflineItemService.instance().replace(NewOfflineItem.create(record));
        for (OfflineListener listener : listeners()) {
            listener.onOfflineFinished(record);
        }
        startNext();
    }

    private void waitForNet(NewOfflineRecord record) {
        record.setState(OfflineState.waiting_for_net);
        CoreData.getInstance().getDao(NewOfflineRecord.class).replaceAsync(record);
        for (OfflineListener listener : listeners()) {
            listener.onOfflineWaitingForNet(record);
        }
    }

    private static boolean isNetworkAvailable() {
        return SystemHelper.isNetworkAvailable(CybezoApplication.getInstance());
    }
}
