package com.cybezo.io.preview.handler;

import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.io.preview.PreviewBullet;
import com.cybezo.io.preview.PreviewUtils;
import com.cybezo.io.preview.rx.RxPreview;
import com.cybezo.model.coredata.NewOfflineItemService;
import com.cybezo.model.preview.Representation;
import com.cybezo.model.transfer.NewOfflineItem;

import java.io.Serializable;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Runs one preview load (see PreviewHelper) and reports it to its listener, progress counted to
 * 100. After cancel it reports nothing more.
 */
public abstract class PreviewHandler {
    final LoadPreviewRequest request;
    PreviewInternalListener listener;
    RxPreview preview;
    private Disposable disposable;
    volatile boolean cancelled;

    PreviewHandler(LoadPreviewRequest request) {
        this.request = request;
    }

    public void setListener(PreviewInternalListener listener) {
        this.listener = listener;
    }

    public abstract void start();

    public void cancel() {
        cancelled = true;
        if (preview != null) {
            preview.cancel();
        }
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * Asks the server for the request's preview. Bullet 1 reports the start at 5 of 100, each
     * bullet 2 moves on by 5 up to 40, and bullet 3 hands the representation to onGenerated.
     */
    void requestRepresentation() {
        preview = PreviewUtils.createPreview(request.getFileItem(), request.getKind(), request.getReviewId(), request.fileVersion);
        disposable = preview.observe().subscribe(new Consumer<PreviewBullet>() {
            int progress = 5;

            @Override
            public void accept(PreviewBullet bullet) throws Exception {
                if (cancelled) {
                    return;
                }
                if (bullet.getType() == 1) {
                    listener.onStart(request);
                    listener.onProgress(request, progress, 100);
                } else if (bullet.getType() == 2) {
                    progress = Math.min(progress + 5, 40);
                    listener.onProgress(request, progress, 100);
                } else if (bullet.getType() == 3) {
                    onGenerated((Representation) bullet.getData());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                fail(throwable);
            }
        });
    }

    /**
     * The server has made the preview; runs on the thread of the request.
     */
    void onGenerated(Representation representation) throws Exception {
    }

    /**
     * The offline copy of the file, when the request takes offline copies and the copy is on
     * the device; else null.
     */
    String findOfflineCopy() {
        if (!request.isCareOffline()) {
            return null;
        }
        NewOfflineItem offlineItem = NewOfflineItemService.instance().queryByFileId(request.getFileItem().getItemId());
        return offlineItem != null && SystemHelper.fileExists(offlineItem.fileSaveIn) ? offlineItem.fileSaveIn : null;
    }

    void succeed(String path, Serializable extraParams) {
        if (!cancelled) {
            listener.onProgress(request, 100, 100);
            listener.onSuccess(request, new PreviewParams(path, request.getKind(), extraParams));
        }
    }

    void fail(Throwable throwable) {
        if (!cancelled) {
            listener.onError(request, throwable instanceof Exception ? (Exception) throwable : new Exception(throwable));
        }
    }
}
