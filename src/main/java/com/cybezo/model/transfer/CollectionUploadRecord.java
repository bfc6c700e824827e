package com.cybezo.model.transfer;

import java.io.Serializable;

/**
 * One upload of a local file into someone's collection.
 */
public class CollectionUploadRecord implements Serializable {
    public String fileName;
    public long total;
    public long current;
    public UploadState state;
    public transient Exception exception;
}
