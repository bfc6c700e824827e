package com.cybezo.model.zip;

import java.io.Serializable;

/**
 * An entry of an archive: a file or a directory.
 */
public class ZipInnerItem implements Serializable {
    public long inner_id;
    public String name;
    public long size;
    public boolean is_dir;
    /**
     * Of the file name, without the dot.
     */
    public String extension;
}
