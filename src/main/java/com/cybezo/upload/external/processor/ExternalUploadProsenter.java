/*
 * Starts uploads of externally supplied files and keeps the recent-location history in step with
 * them. uploadToSpace sends a personal-space target straight to uploadToLocation. Any other target
 * is first reloaded through ItemOperatorHelper and uploaded to a location rebuilt from the fresh
 * FolderItem; if that load fails, the target is dropped from history and the error goes to the
 * view. uploadFileItem ties a single upload to an existing file's id and resolves its parent
 * folder the same way. Outcomes are reported through IExternalUploadView.
 */
package com.cybezo.upload.external.processor;

import android.support.annotation.NonNull;

import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.ext.SimpleObserver;
import com.cybezo.folderlist.common.ItemOperatorHelper;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.SpaceType;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.upload.FileUploadPresenter;
import com.cybezo.upload.UploadType;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class ExternalUploadProsenter extends BaseEventPresenter {
    private ExtersionHistoryProcessor historyProcessor;
    final IExternalUploadView view;

    public ExternalUploadProsenter(@NonNull BasePageInterface context, @NonNull IExternalUploadView view) {
        super(context);
        this.view = view;
        this.historyProcessor = new ExtersionHistoryProcessor(getContext());
    }


    /**
     * Records the target as the newest history entry before starting the upload, and
     * addRecentLocation stamps the current time onto the target object itself. Only then does it
     * hand the files to FileUploadPresenter as a multiple upload and tell the view the upload has
     * started.
     */
    final void uploadToLocation(SpaceLocation target, ArrayList<UploadFileBeen> uploads) {
        ExtersionHistoryProcessor.addRecentLocation(getContext(), target);
        FileUploadPresenter.uploadFiles(getPageInterface(), target, uploads, UploadType.external_multiple);
        view.onUploadStarted(target);
    }

    public void uploadToSpace(final SpaceLocation target, final ArrayList<UploadFileBeen> uploads) {

        // A null target does nothing: no upload is started and the view gets no callback.
        if (target != null) {
            if (target.spaceType.type.equals(SpaceType.Type.personal_space.name())) {
                uploadToLocation(target, uploads);
            } else {
                // Resolve the stored folder first; it may have been deleted or become inaccessible
                ItemOperatorHelper.getInstance(getContext()).loadFolderInfo(target.getFolderId(), new ItemOperatorHelper.OnItemOperatorCallback<FolderItem>() {
                    @Override
                    public void onSuccess(FolderItem item) {
                        // A null folder from a successful load starts no upload and sends no view
                        // callback.
                        if (item != null) {
                            uploadToLocation(new SpaceLocation(item), uploads);
                        }
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        ExtersionHistoryProcessor.removeRecentLocation(getContext(), target);
                        view.onUploadError(target, exception);
                    }
                });
            }
        }
    }

    public void uploadFileItem(final FileItem item, final UploadFileBeen uploadFileBeen) {
        // A personal-space item whose path is null or empty is treated as lying at the personal
        // root, so no folder lookup is needed. The upload goes to a fresh personal-space location
        // with target_file_id set to the item's id.
        if (item.getFull_space().isType(SpaceType.Type.personal_space) && (item.getPath() == null || item.getPath().isEmpty())) {
            uploadFileBeen.setTarget_file_id(item.getItemId());
            FileUploadPresenter.uploadFile(getPageInterface(), new SpaceLocation(new SpaceType(SpaceType.Type.personal_space)),
                    uploadFileBeen, UploadType.external_single);
            return;
        }
        // doOnError runs before the error reaches the observer, so the stale file is removed from
        // recent-file history before the view is told. observeOn moves both onNext and onError to
        // the Android main thread.
        ItemOperatorHelper.getInstance(getContext()).loadFolder(item.parent_folder_id).doOnError(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                ExtersionHistoryProcessor.removeRecentFile(getContext(), item);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver<FolderItem>() {
            @Override
            public void onNext(FolderItem result) {
                super.onNext(result);
                uploadFileBeen.setTarget_file_id(item.getItemId());
                FileUploadPresenter.uploadFile(getPageInterface(), new SpaceLocation(result),
                        uploadFileBeen, UploadType.external_single);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Only Exception instances are forwarded to the view. Location is null because
                // there is no stored target here.
                if (e instanceof Exception) {
                    view.onUploadError(null, (Exception) e);
                }
            }
        });
    }
}
