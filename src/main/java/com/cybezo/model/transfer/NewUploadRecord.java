package com.cybezo.model.transfer;

import com.coredata.annotation.Entity;
import com.coredata.annotation.Key;
import com.cybezo.model.item.FileItem;

import java.io.File;
import java.io.Serializable;

/**
 * One upload of a local file into a folder, kept while it runs and after it ends. The CoreData key
 * is index.
 */
@Entity
public class NewUploadRecord implements Serializable {
    @Key
    public long index;
    public long folder_id;
    /**
     * The server file this upload makes a new version of, -1 for a new file.
     */
    public long target_file_id;
    public String fileSavePath;
    public String fileName;
    public long total;
    public long current;
    public long addedTime;
    /**
     * When it last joined the queue; the queue runs the earliest first.
     */
    public long inqueueTime;
    /**
     * Uploads in chunks that survive a break.
     */
    public boolean resumable;
    /**
     * Where a chunked upload goes on, and its token; null until the server gave them.
     */
    public String upload_url;
    public String upload_token;
    /**
     * The uploaded file, once the server has it.
     */
    public FileItem fileItem;
    public transient Exception exception;
    private UploadState state;

    public NewUploadRecord(long folder_id, long target_file_id, String fileSavePath, File file) {
        this.folder_id = folder_id;
        this.target_file_id = target_file_id;
        this.fileSavePath = fileSavePath;
        fileName = file.getName();
        total = file.length();
        addedTime = System.currentTimeMillis();
        index = NewOfflineRecord.nextIndex();
    }

    public long getIndex() {
        return index;
    }

    public UploadState getState() {
        return state;
    }

    public void setState(UploadState state) {
        this.state = state;
    }

    public boolean supportResumable() {
        return resumable;
    }

    public boolean isSucceed() {
        return state == UploadState.succeed;
    }

    public boolean isFailed() {
        return UploadState.isFailed(state);
    }

    /**
     * One upload is one index.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof NewUploadRecord && index == ((NewUploadRecord) o).index;
    }

    @Override
    public int hashCode() {
        return (int) (index ^ (index >>> 32));
    }
}
