package com.cybezo.model;

import java.io.File;
import java.io.Serializable;

/**
 * A local file chosen for upload.
 */
public class UploadFileBeen implements Serializable {
    private final String path;
    /**
     * The server file the upload makes a new version of, -1 for a new file.
     */
    private long target_file_id = -1;
    /**
     * The name the file gets in the cloud when the user renamed it; null keeps its own.
     */
    private String name;

    public UploadFileBeen(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        if (name != null) {
            return name;
        }
        return path == null ? null : new File(path).getName();
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTarget_file_id() {
        return target_file_id;
    }

    public void setTarget_file_id(long target_file_id) {
        this.target_file_id = target_file_id;
    }
}
