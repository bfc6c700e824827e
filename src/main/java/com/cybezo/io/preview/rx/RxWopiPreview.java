/*
 * Fetches a single preview representation and emits its embedded_url, without polling. observe()
 * runs emitPreview on the io scheduler for each subscription. Builder sets the package-private
 * fields and defaults the category to wopi. The request is the same previewRepresentation call
 * that the polling preview uses, with a null version or a folderId of 0 or less sent as -1.
 */
package com.cybezo.io.preview.rx;

import com.cybezo.api.FileFolderApi;
import com.cybezo.io.preview.PreviewBullet;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.preview.Representation;
import com.cybezo.net.NetworkException;
import com.cybezo.net.scene.NetEngine;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

public class RxWopiPreview implements RxPreview {
    FileItem file;
    long folderId;
    DataTypes.FileVersion version;
    PreviewType.Category category;

    private boolean cancelled = false;

    /**
     * Emits a bullet created with 1, then either one bullet created with 3 that carries the URL,
     * or an error; a null response is reported as unknown. The cancelled flag is checked only
     * once, before the request.
     */
    public void emitPreview(ObservableEmitter<PreviewBullet> emitter) {
        emitter.onNext(PreviewBullet.create(1));
        try {
            if (cancelled) return;
            Representation representation = (Representation) NetEngine.request(FileFolderApi.previewRepresentation(file.id,
                    version == null ? -1 : version.id,
                    file.id,
                    folderId > 0 ? folderId : -1, category.name()))
                    .execute();
            if (representation != null) {
                emitter.onNext(PreviewBullet.create(3, representation.embedded_url));
            } else {
                emitter.onError(new NetworkException(NetworkException.NetExcep.unknown));
            }
        } catch (Exception e) {
            // Any exception is passed to the subscriber through onError, including one thrown when
            // a null file or category is dereferenced while the request is built.
            emitter.onError(e);
        }
    }

    @Override
    public Observable<PreviewBullet> observe() {
        return Observable.create(new ObservableOnSubscribe<PreviewBullet>() {
            @Override
            public void subscribe(ObservableEmitter<PreviewBullet> emitter) {
                RxWopiPreview.this.emitPreview(emitter);
            }
        })
                .subscribeOn(Schedulers.io());
    }

    @Override
    public void cancel() {
    }

    public static class Builder {
        private RxWopiPreview preview;

        public Builder() {
            this.preview = new RxWopiPreview();
        }

        public Builder setFolderId(long folderId) {
            preview.folderId = folderId;
            return this;
        }

        public Builder setVersion(DataTypes.FileVersion version) {
            preview.version = version;
            return this;
        }

        public Builder setFile(FileItem file) {
            preview.file = file;
            return this;
        }

        public Builder setCategory(PreviewType.Category category) {
            preview.category = category;
            return this;
        }

        /**
         * A category left unset falls back to wopi, so the category.name() call in the request
         * does not see null.
         */
        public RxWopiPreview build() {
            if (preview.category == null) {
                preview.category = PreviewType.Category.wopi;
            }
            return preview;
        }
    }
}
