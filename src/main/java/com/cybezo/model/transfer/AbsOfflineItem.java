package com.cybezo.model.transfer;

import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;

import java.io.Serializable;

/**
 * A file kept on the device: the preview kind fetched, from where, how far, and the local path.
 */
public abstract class AbsOfflineItem implements Serializable {
    private OfflineState state;
    public String offlineUrl;
    public long total;
    public long current;
    public PreviewType.Category kind;
    public String fileSaveIn;
    public long finishedTime;

    public OfflineState getState() {
        return state;
    }

    public void setState(OfflineState state) {
        this.state = state;
    }

    public abstract FileItem getFileItem();
}
