package com.cybezo.folderlist.folderpage.mvp;

import com.cybezo.model.item.FileItem;

/**
 * A page that opens files by id through JumpPreviewPresenter: it hears of the file it loaded.
 */
public interface IJumpPreviewView {
    void onFileItemLoaded(FileItem file);
}
