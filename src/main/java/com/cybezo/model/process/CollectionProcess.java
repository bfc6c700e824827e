package com.cybezo.model.process;

import com.cybezo.model.user.Contact;

import java.io.Serializable;

/**
 * A collection: a folder that others are asked to upload files into.
 */
public class CollectionProcess implements Serializable {
    public long id;
    public String name;
    public String description;
    /**
     * Anyone with the link may upload, without signing in.
     */
    public boolean is_anonymous;
    /**
     * open or stopped.
     */
    public String state;
    public Contact created_by;
}
