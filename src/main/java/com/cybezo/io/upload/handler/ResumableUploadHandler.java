package com.cybezo.io.upload.handler;

import com.bravilia.transfermanager.upload.UploadConfig;
import com.bravilia.transfermanager.upload.UploadManager;
import com.cybezo.model.transfer.NewUploadRecord;

/**
 * Goes on with a chunked upload at the address it had, from the block of the last byte sent; with
 * no address kept (it expired) it starts again at a new one.
 */
public class ResumableUploadHandler extends UploadHandler {

    public ResumableUploadHandler(UploadManager manager, NewUploadRecord record, UploadInternalListener listener) {
        super(manager, record, listener);
    }

    @Override
    protected boolean needsUploadUrl() {
        return record.upload_url == null;
    }

    @Override
    protected String send(String uploadUrl, String uploadToken, UploadConfig config) {
        long offset = 0;
        if (uploadUrl.equals(record.upload_url)) {
            offset = Math.max(0, record.current - 1);
        } else {
            record.upload_url = uploadUrl;
            record.upload_token = uploadToken;
            record.current = 0;
        }
        return manager.uploadChunks(uploadUrl, uploadToken, offset, config);
    }
}
