package com.cybezo.model;

import java.io.Serializable;

/**
 * A comment on a file or a review.
 */
public class Comment implements Serializable {
    public long id;
}
