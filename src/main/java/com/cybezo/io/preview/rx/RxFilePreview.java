/*
 * Polls the server once a second for a file's preview representation and reports each stage to an
 * RxJava emitter as PreviewBullet values. observe() wraps emitPreview in an Observable that runs
 * on the io scheduler. emitPreview calls loadRepresentation, which requests the representation
 * through NetEngine and passes the result through normalizeRepresentation. Subclasses hook in
 * through onStart, onError and onGenerated, and they are configured through Builder, which writes
 * the protected fields before anything subscribes. cancel() sets a volatile flag that the polling
 * loop reads on the io thread.
 */
package com.cybezo.io.preview.rx;

import android.text.TextUtils;

import com.cybezo.api.FileFolderApi;
import com.cybezo.io.preview.PreviewBullet;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.preview.Repertation_Status;
import com.cybezo.model.preview.Representation;
import com.cybezo.net.NetworkException;
import com.cybezo.net.scene.NetEngine;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

public abstract class RxFilePreview implements RxPreview {
    /**
     * These fields are read on every poll and are set only through Builder; a missing file or
     * category throws inside loadRepresentation, and the polling loop reports that as an error.
     */
    protected FileItem file;
    protected long folderId;
    protected DataTypes.FileVersion version;
    protected PreviewType.Category category;

    /**
     * This flag is volatile so that the io thread running the polling loop sees a write that
     * cancel() makes on any other thread.
     */
    protected volatile boolean cancelled = false;

    private Representation loadRepresentation(int degree) throws IOException {
        long fileId = file.id;
        // A null version is sent as -1, and so is a folderId of 0 or less; the file id is passed
        // as both the first and the third argument.
        Representation representation = (Representation) NetEngine
                .request(FileFolderApi.previewRepresentation(fileId, version == null ? -1 : version.id, fileId, folderId > 0 ? folderId : -1, category.name()))
                .execute();
        return normalizeRepresentation(representation, category.name());
    }

    protected Representation normalizeRepresentation(Representation originRep, String representationType) {
        // A null response becomes a fault representation of the requested type, and a missing kind
        // is filled with that type, so later code can read status and kind without a null check.
        Representation rep = originRep == null ? Representation.newFaultRepresentation(representationType) : originRep;
        if (TextUtils.isEmpty(rep.kind)) {
            rep.kind = representationType;
        }
        return rep;
    }

    protected void onStart() {}

    protected void onError(Exception e) {}

    protected void onGenerated(Representation representation) {}

    /**
     * Emits a bullet created with 1 and calls onStart before any request is made. Each failure
     * exit calls onError before tryOnError, so a subclass sees the same failure the subscriber
     * does. Once the subscriber has disposed, tryOnError drops the error instead of passing it to
     * RxJava's global error handler.
     */
    public void emitPreview(ObservableEmitter<PreviewBullet> emitter) {
        emitter.onNext(PreviewBullet.create(1));
        onStart();
        // The other category is rejected before any network call is made.
        if (category == PreviewType.Category.other) {
            Representation representation = new Representation();
            representation.status = Repertation_Status.generating_failed.name();
            onError(new NetworkException(NetworkException.NetExcep.preview_not_supported));
            emitter.tryOnError(new NetworkException(NetworkException.NetExcep.preview_not_supported));
            return;
        }
        int degree = 0;
        // poll once a second until the representation is generated, fails or the preview is cancelled
        while (!Thread.currentThread().isInterrupted() && !cancelled) {
            degree++;
            Representation representation;
            try {
                representation = loadRepresentation(degree);
            } catch (Exception e) {
                onError(e);
                emitter.tryOnError(e);
                return;
            }
            // Either of these statuses ends the polling with preview_not_supported, even when a
            // fail reason is also set.
            if (Repertation_Status.file_not_in_final_storage.name().equals(representation.status)
                    || Repertation_Status.generating_failed.name().equals(representation.status)) {
                onError(new NetworkException(NetworkException.NetExcep.preview_not_supported));
                emitter.tryOnError(new NetworkException(NetworkException.NetExcep.preview_not_supported));
                return;
            }
            // When there is no fail reason, a generated status ends the loop after a bullet
            // created with 3 that carries the representation. Any other status emits a bullet
            // created with 2 and polls again one second later.
            if (TextUtils.isEmpty(representation.representation_fail_reason)) {
                if (Repertation_Status.generated.name().equals(representation.status)) {
                    onGenerated(representation);
                    emitter.onNext(PreviewBullet.create(3, representation));
                    break;
                }
                emitter.onNext(PreviewBullet.create(2));
            } else {
                try {
                    // valueOf maps the server's reason string onto the enum constant with the same
                    // name; a reason with no matching constant throws IllegalArgumentException and
                    // is reported as unknown.
                    NetworkException.NetExcep netExcep = NetworkException.NetExcep.valueOf(representation.representation_fail_reason);
                    onError(new NetworkException(netExcep));
                    emitter.tryOnError(new NetworkException(netExcep));
                } catch (Exception e) {
                    onError(new NetworkException(NetworkException.NetExcep.unknown));
                    emitter.tryOnError(new NetworkException(NetworkException.NetExcep.unknown));
                }
                return;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                onError(new NetworkException(NetworkException.NetExcep.unknown));
                emitter.tryOnError(new NetworkException(NetworkException.NetExcep.unknown));
            }
        }
    }

    @Override
    public Observable<PreviewBullet> observe() {
        return Observable.create(new ObservableOnSubscribe<PreviewBullet>() {
            @Override
            public void subscribe(ObservableEmitter<PreviewBullet> emitter) {
                RxFilePreview.this.emitPreview(emitter);
            }
        })
                .subscribeOn(Schedulers.io());
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    /**
     * Builds a preview of the subclass given to the constructor; unset fields stay null or 0.
     */
    public static class Builder {
        private final RxFilePreview preview;

        protected Builder(RxFilePreview preview) {
            this.preview = preview;
        }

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

        public RxPreview build() {
            return preview;
        }
    }
}
