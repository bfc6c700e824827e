/*
 * Loads a preview that is shown from a file on the device. start checks on an io thread whether
 * the offline copy or the cached preview for this version exists. CacheCheckObserver turns that
 * Boolean into onCheckPassed, which succeeds with a local path, or onCheckFailed, which asks the
 * server to make the preview. The server's bullets take progress up to 40. onGenerated then
 * downloads the made preview into the preview cache, moving progress from 40 to 100. cancel stops
 * both the server request and any running download.
 */
package com.cybezo.io.preview.handler;

import com.bravilia.transfermanager.download.DownloadConfig;
import com.bravilia.transfermanager.download.DownloadManager;
import com.bravilia.transfermanager.monitor.MonitorListener;
import com.cybezo.io.offline.OfflineUtils;
import com.cybezo.io.preview.PreviewUtils;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.preview.Representation;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Previews shown from a file on the device (pictures, PDF): the offline copy or this version's
 * preview in the preview cache when there is one, else the preview the server makes, downloaded
 * into the cache.
 */
public class NormalPreviewHandler extends PreviewHandler {
    private final DownloadManager downloadManager;
    private volatile String downloadId;

    public NormalPreviewHandler(LoadPreviewRequest request, DownloadManager downloadManager) {
        super(request);
        this.downloadManager = downloadManager;
    }

    @Override
    public void start() {
        // The callable runs on a Schedulers.io() thread, and its answer reaches CacheCheckObserver
        // with no switch of thread, so onCheckPassed and onCheckFailed run on that thread too.
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findOfflineCopy() != null || PreviewUtils.isPreviewCached(request.getFileItem(), request.getKind());
            }
        }).subscribeOn(Schedulers.io()).subscribe(new CacheCheckObserver(this, request.toKey(), request.getFileItem()));
    }

    /**
     * The preview of the request (requestKey) for the file's version (versionKey) is on the device.
     */
    void onCheckPassed(String requestKey, String versionKey) {
        // The check hands over only a Boolean, so the offline copy is looked up again here; when
        // it is absent, the cached preview is what passed the check.
        String offlineCopy = findOfflineCopy();
        succeed(offlineCopy != null ? offlineCopy : getCachePath(), null);
    }

    void onCheckFailed() {
        requestRepresentation();
    }

    /**
     * The name is built from the file item and the request's kind, the same name onGenerated
     * downloads under, so a later load finds the same cache file.
     */
    private String getCachePath() {
        return PreviewUtils.joinPath(PreviewUtils.previewCacheDir, OfflineUtils.getPreviewFileName(request.getFileItem(), request.getKind()));
    }

    /**
     * Downloads the made preview into the cache; the download takes the progress from 40 to 100.
     */
    @Override
    void onGenerated(Representation representation) {
        downloadId = downloadManager.download(representation.download_url, PreviewUtils.previewCacheDir,
                OfflineUtils.getPreviewFileName(request.getFileItem(), request.getKind()), new DownloadConfig.Builder().build(), new MonitorListener() {
                    @Override
                    public void onProgress(String id, long current, long total) {
                        // The total > 0 test keeps the division from dividing by zero, and
                        // multiplying before dividing keeps long math from truncating to 0; for
                        // example, 50 of 200 gives 40 + 3000 / 200 = 55.
                        if (!cancelled && total > 0) {
                            listener.onProgress(request, (int) (40 + 60 * current / total), 100);
                        }
                    }

                    @Override
                    public void onCompleted(String id, String result) {
                        // succeed and fail check cancelled themselves, so a callback that arrives
                        // after cancel is dropped.
                        succeed(result, null);
                    }

                    @Override
                    public void onFailed(String id, Exception e) {
                        fail(e);
                    }
                });
    }

    @Override
    public void cancel() {
        super.cancel();
        // downloadId is set only once onGenerated has begun a download; before that, super.cancel
        // alone stops the server request.
        if (downloadId != null) {
            downloadManager.cancel(downloadId);
        }
    }

    private static class CacheCheckObserver implements Observer {
        final NormalPreviewHandler handler;
        final String requestKey;
        final FileItem url;


        CacheCheckObserver(NormalPreviewHandler handler, String requestKey, FileItem fileItem) {
            this.handler = handler;
            this.requestKey = requestKey;
            this.url = fileItem;
        }

        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(Object aBoolean) {
            handleResult((Boolean) aBoolean);
        }

        @Override
        public void onError(Throwable e) {
            this.handler.listener.onError(this.handler.request, (Exception) e);
        }

        @Override
        public void onComplete() {
        }

        public void handleResult(Boolean result) {
            if (result) {
                this.handler.onCheckPassed(this.requestKey, this.url.getFile_version_key());
            } else {
                this.handler.onCheckFailed();
            }
        }
    }
}
