package com.cybezo.io.offline.rx;

import com.bravilia.transfermanager.download.DownloadConfig;
import com.bravilia.transfermanager.download.DownloadManager;
import com.bravilia.transfermanager.monitor.MonitorListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * One download of the DownloadManager as an Observable of its progress, ending with the saved
 * file's path.
 */
public class RxOffline {
    private final DownloadManager manager;
    private volatile String id;

    public RxOffline(DownloadManager manager) {
        this.manager = manager;
    }

    /**
     * Emits the progress of the download of url into dir/name; the last item carries the path of
     * the saved file, then it completes. A failure ends it with the error; after pause or cancel
     * it emits nothing more.
     */
    public Observable<Progress> download(final String url, final String dir, final String name, final DownloadConfig config) {
        return Observable.create(new ObservableOnSubscribe<Progress>() {
            @Override
            public void subscribe(final ObservableEmitter<Progress> emitter) {
                id = manager.download(url, dir, name, config, new MonitorListener() {
                    @Override
                    public void onProgress(String id, long current, long total) {
                        emitter.onNext(new Progress(current, total, null));
                    }

                    @Override
                    public void onCompleted(String id, String result) {
                        emitter.onNext(new Progress(-1, -1, result));
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailed(String id, Exception e) {
                        emitter.tryOnError(e);
                    }
                });
            }
        });
    }

    /**
     * Stops the download and keeps what was saved, so that a later download goes on from there.
     */
    public void pause() {
        if (id != null) {
            manager.pause(id);
        }
    }

    /**
     * Stops the download and deletes what was saved.
     */
    public void cancel() {
        if (id != null) {
            manager.cancel(id);
        }
    }

    public static class Progress {
        public final long current;
        public final long total;
        /**
         * The saved file, once the download is complete; null before.
         */
        public final String path;

        Progress(long current, long total, String path) {
            this.current = current;
            this.total = total;
            this.path = path;
        }
    }
}
