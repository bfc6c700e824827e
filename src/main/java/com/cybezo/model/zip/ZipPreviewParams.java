package com.cybezo.model.zip;

import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;

import java.io.Serializable;

/**
 * What an archive preview opens: the file, optionally one of its versions and the review it is
 * seen in, and the first page of entries when already loaded.
 */
public class ZipPreviewParams implements Serializable {
    public FileItem item;
    public DataTypes.FileVersion fileVersion;
    public long reviewId;
    public DataTypes.ZipFileListResponse firstResponse;
}
