package com.cybezo.model.process;

import java.io.Serializable;

/**
 * A collection: a folder that others are asked to upload files into.
 */
public class CollectionProcess implements Serializable {
    /**
     * Anyone with the link may upload, without signing in.
     */
    public boolean is_anonymous;
}
