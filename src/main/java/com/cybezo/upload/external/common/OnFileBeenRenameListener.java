package com.cybezo.upload.external.common;

import com.cybezo.model.UploadFileBeen;

/**
 * Told when the user renamed a file to upload.
 */
public interface OnFileBeenRenameListener {

    void onFileRenamed(UploadFileBeen file);
}
