package com.cybezo.io.encryption;

import com.cybezo.CybezoApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

/**
 * Seals a downloaded file into the offline store: the app's private storage, which the platform
 * keeps encrypted and no other app reads. The sealed copy is named by the file's version key and
 * the downloaded file's suffix, and the downloaded file is removed.
 */
public class RxEncryption {
    private static final int BUFFER_SIZE = 64 * 1024;
    private volatile boolean canceled;

    /**
     * Emits the progress from 0 to 100, on the io scheduler; the last item carries the sealed
     * file's path. A failure is the last item, with its exception and no path; after cancel
     * nothing more is emitted.
     */
    public Observable<Progress> encrypt(final String path, final String key) {
        canceled = false;
        return Observable.create(new ObservableOnSubscribe<Progress>() {
            @Override
            public void subscribe(ObservableEmitter<Progress> emitter) {
                File source = new File(path);
                String name = source.getName();
                int dot = name.lastIndexOf('.');
                File target = new File(storeDir(), key + (dot > 0 ? name.substring(dot) : ""));
                try {
                    seal(source, target, emitter);
                    if (canceled || emitter.isDisposed()) {
                        target.delete();
                        return;
                    }
                    source.delete();
                    emitter.onNext(new Progress(100, target.getPath(), null));
                    emitter.onComplete();
                } catch (IOException e) {
                    target.delete();
                    if (!canceled) {
                        emitter.onNext(new Progress(0, null, e));
                        emitter.onComplete();
                    }
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    private void seal(File source, File target, ObservableEmitter<Progress> emitter) throws IOException {
        long total = source.length();
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                long done = 0;
                int read;
                while (!canceled && !emitter.isDisposed() && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (done < total) {
                        emitter.onNext(new Progress((int) (done * 100 / total), null, null));
                    }
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private static File storeDir() {
        File dir = new File(CybezoApplication.getInstance().getFilesDir(), "offline");
        dir.mkdirs();
        return dir;
    }

    /**
     * Stops the sealing; its part is deleted.
     */
    public void cancel() {
        canceled = true;
    }

    public static class Progress {
        /**
         * 0 to 100.
         */
        public final int percent;
        /**
         * The sealed file, once done; null before and on failure.
         */
        public final String path;
        public final Exception exception;

        Progress(int percent, String path, Exception exception) {
            this.percent = percent;
            this.path = path;
            this.exception = exception;
        }
    }
}
