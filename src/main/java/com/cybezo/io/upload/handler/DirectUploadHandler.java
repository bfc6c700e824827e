package com.cybezo.io.upload.handler;

import com.bravilia.transfermanager.upload.UploadConfig;
import com.bravilia.transfermanager.upload.UploadManager;
import com.cybezo.model.transfer.NewUploadRecord;

/**
 * Sends a new file in one request. A file larger than one block is sent in chunks instead, and its
 * record becomes resumable, so that a pause or a break goes on from the bytes sent.
 */
public class DirectUploadHandler extends UploadHandler {

    public DirectUploadHandler(UploadManager manager, NewUploadRecord record, UploadInternalListener listener) {
        super(manager, record, listener);
    }

    @Override
    protected String send(String uploadUrl, String uploadToken, UploadConfig config) {
        if (record.total > UploadManager.BLOCK_SIZE) {
            record.resumable = true;
            record.upload_url = uploadUrl;
            record.upload_token = uploadToken;
            return manager.uploadChunks(uploadUrl, uploadToken, 0, config);
        }
        return manager.upload(uploadUrl, uploadToken, config);
    }
}
