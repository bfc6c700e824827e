/*
 * Asks the server for a file's preview URL through the yiqixiePreview call and emits it as one
 * bullet created with 3, or else emits an error. observe() runs emitPreview on the io scheduler
 * for each subscription. Builder fills the package-private fields, and build() returns that same
 * instance. Unlike the other previews, this one emits no opening bullet created with 1.
 */
package com.cybezo.io.preview.rx;

import com.cybezo.api.FileFolderApi;
import com.cybezo.io.preview.PreviewBullet;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.net.NetworkException;
import com.cybezo.net.scene.NetEngine;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

public class RxYiQiXiePreview implements RxPreview {
    FileItem file;
    long folderId;
    PreviewType.Category category;
    DataTypes.FileVersion version;
    private boolean cancelled = false;

    public void emitPreview(ObservableEmitter<PreviewBullet> emitter) {
        try {
            if (cancelled) return;
            // The version is passed by its file_version_key, or as null when no version is set; a
            // folderId of 0 or less is sent as -1.
            DataTypes.YiqixieResponse yiqixieResponse = (DataTypes.YiqixieResponse)
                    NetEngine
                            .request(FileFolderApi.yiqixiePreview(file.getId(), (folderId > 0 ? folderId : -1), version == null ? null : version.file_version_key))
                            .execute();
            // A false success flag is reported as unknown. A null response throws when the field
            // is read, and the catch below handles it like any other request failure.
            if (yiqixieResponse.success) {
                emitter.onNext(PreviewBullet.create(3, yiqixieResponse.url));
            } else {
                emitter.onError(new NetworkException(NetworkException.NetExcep.unknown));
            }
        } catch (Exception e) {
            emitter.onError(e);
        }
    }

    @Override
    public Observable<PreviewBullet> observe() {
        return Observable.create(new ObservableOnSubscribe<PreviewBullet>() {
            @Override
            public void subscribe(ObservableEmitter<PreviewBullet> emitter) {
                RxYiQiXiePreview.this.emitPreview(emitter);
            }
        })
                .subscribeOn(Schedulers.io());
    }

    @Override
    public void cancel() {
        // The flag only has an effect if it is set before emitPreview checks it; a request that is
        // already running is not interrupted.
        cancelled = true;
    }

    public static class Builder {
        /**
         * Each Builder owns exactly one instance, so calling build() twice returns the same
         * object.
         */
        private final RxYiQiXiePreview preview = new RxYiQiXiePreview();

        public Builder setFile(FileItem file) {
            preview.file = file;
            return this;
        }

        public Builder setCategory(PreviewType.Category category) {
            preview.category = category;
            return this;
        }

        public Builder setFolderId(long folderId) {
            preview.folderId = folderId;
            return this;
        }

        public Builder setVersion(DataTypes.FileVersion version) {
            preview.version = version;
            return this;
        }

        public RxYiQiXiePreview build() {
            return preview;
        }
    }
}
