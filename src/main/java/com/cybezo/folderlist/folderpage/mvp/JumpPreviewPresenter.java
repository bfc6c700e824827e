package com.cybezo.folderlist.folderpage.mvp;

import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.folderlist.common.ItemEventProcesser;
import com.cybezo.folderlist.common.ItemOperatorHelper;
import com.cybezo.model.SpaceType;
import com.cybezo.model.item.FileItem;

/**
 * Opens the preview of a file known only by id (a transfer record's): loads the file's current
 * details from the server first, so that its permissions and space are known.
 */
public class JumpPreviewPresenter extends BaseEventPresenter {
    private final IJumpPreviewView view;

    public JumpPreviewPresenter(BasePageInterface pageInterface, IJumpPreviewView view) {
        super(pageInterface);
        this.view = view;
    }

    /**
     * fileVersionKey is the version the caller knows; the preview shows the file as it is now.
     */
    public void jumpToPreview(long fileId, String fileVersionKey) {
        ItemOperatorHelper.getInstance(getContext()).getItemInfo(fileId, new ItemOperatorHelper.OnItemOperatorCallback<FileItem>() {
            @Override
            public void onSuccess(FileItem file) {
                view.onFileItemLoaded(file);
                SpaceType space = file.full_space != null ? file.full_space : new SpaceType(SpaceType.Type.all);
                new ItemEventProcesser(pageInterface).previewFile(file, space.getDbType());
            }

            @Override
            public void onFailure(Exception e) {
                handleException(e);
            }
        });
    }
}
