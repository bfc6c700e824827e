package com.cybezo.model.process.review;

import com.cybezo.model.DataTypes;

import java.io.Serializable;

/**
 * A file under review, at the version that was submitted.
 */
public class ReviewFileItem implements Serializable {
    public DataTypes.FileVersion file_version;
}
