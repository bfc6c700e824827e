package com.cybezo.model;

import com.cybezo.model.user.User;

import java.io.Serializable;

/**
 * A comment on a file or a review.
 */
public class Comment implements Serializable {
    public long id;
    public String content;
    public User user;
    public long created_at;
}
