package com.cybezo.io.upload.handler;

import com.bravilia.transfermanager.monitor.MonitorListener;
import com.bravilia.transfermanager.upload.UploadConfig;
import com.bravilia.transfermanager.upload.UploadManager;
import com.cybezo.CybezoApplication;
import com.cybezo.api.FileFolderApi;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.json.JSON;
import com.cybezo.model.transfer.NewUploadRecord;
import com.cybezo.model.transfer.UploadState;
import com.cybezo.net.NetworkException;
import com.cybezo.net.scene.NetEngine;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Uploads one record: asks the server where to put the file (FileFolderApi.getUploadUrl), then
 * sends it through the UploadManager, telling the listener of each step on the main thread. The
 * server's last answer is the uploaded file. After pause or cancel nothing more is told.
 */
public abstract class UploadHandler {
    protected final UploadManager manager;
    protected final NewUploadRecord record;
    protected final UploadInternalListener listener;
    private volatile boolean stopped;
    private Disposable request;
    private String uploadId;

    protected UploadHandler(UploadManager manager, NewUploadRecord record, UploadInternalListener listener) {
        this.manager = manager;
        this.record = record;
        this.listener = listener;
    }

    /**
     * Sends the file to the address the server gave; returns the upload's id.
     */
    protected abstract String send(String uploadUrl, String uploadToken, UploadConfig config);

    /**
     * Whether the server is asked for a new address before sending.
     */
    protected boolean needsUploadUrl() {
        return true;
    }

    public void start() {
        stopped = false;
        record.exception = null;
        record.setState(UploadState.ready);
        listener.onRecordStateChanged(record, false);
        if (!needsUploadUrl()) {
            startSending(record.upload_url, record.upload_token);
            return;
        }
        request = NetEngine.request(FileFolderApi.getUploadUrl(record.folder_id, record.target_file_id, record.fileName))
                .toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DataTypes.UploadUrlResponse>() {
                    @Override
                    public void accept(DataTypes.UploadUrlResponse response) {
                        if (!stopped) {
                            startSending(response.upload_url, response.upload_token);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        if (!stopped) {
                            fail(e instanceof Exception ? (Exception) e : new Exception(e));
                        }
                    }
                });
    }

    private void startSending(String uploadUrl, String uploadToken) {
        record.setState(UploadState.uploading);
        listener.onRecordStateChanged(record, false);
        UploadConfig config = new UploadConfig.Builder().fileBody(record.fileSavePath).build();
        config.setMonitorListener(new MonitorListener() {
            @Override
            public void onProgress(String id, final long current, final long total) {
                onMainThread(new Runnable() {
                    @Override
                    public void run() {
                        record.current = current;
                        if (total > 0) {
                            record.total = total;
                        }
                        listener.onRecordProgress(record);
                    }
                });
            }

            @Override
            public void onCompleted(String id, final String result) {
                onMainThread(new Runnable() {
                    @Override
                    public void run() {
                        record.fileItem = JSON.parseObject(result, FileItem.class);
                        // The lists put the file of this id, stored on completion, in the record's row.
                        record.target_file_id = record.fileItem.id;
                        record.current = record.total;
                        record.upload_url = null;
                        record.upload_token = null;
                        record.setState(UploadState.succeed);
                        listener.onRecordCompleted(record);
                    }
                });
            }

            @Override
            public void onFailed(String id, final Exception e) {
                onMainThread(new Runnable() {
                    @Override
                    public void run() {
                        fail(e);
                    }
                });
            }
        });
        uploadId = send(uploadUrl, uploadToken, config);
    }

    /**
     * Without the network the record goes back to wait, and the queue starts it again when the
     * network returns; otherwise it fails. An expired address is forgotten, so that the next run
     * asks for a new one.
     */
    private void fail(Exception e) {
        if (e instanceof NetworkException && (((NetworkException) e).getExceptionType() == NetworkException.NetExcep.invalid_upload_token
                || ((NetworkException) e).getExceptionType() == NetworkException.NetExcep.url_expired)) {
            record.upload_url = null;
            record.upload_token = null;
        }
        if (!(e instanceof NetworkException) && !SystemHelper.isNetworkAvailable(CybezoApplication.getInstance())) {
            record.setState(UploadState.wait);
            listener.onRecordStateChanged(record, true);
            return;
        }
        record.exception = e;
        record.setState(UploadState.failed);
        listener.onRecordFailed(record, e);
    }

    private void onMainThread(final Runnable runnable) {
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    runnable.run();
                }
            }
        });
    }

    public void cancel() {
        stop();
    }

    /**
     * Stops sending; a chunked upload keeps its address and goes on from the bytes sent.
     */
    public void pause() {
        stop();
    }

    private void stop() {
        stopped = true;
        if (request != null) {
            request.dispose();
        }
        if (uploadId != null) {
            manager.cancel(uploadId);
        }
    }
}
