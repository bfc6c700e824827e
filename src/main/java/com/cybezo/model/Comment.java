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
    /**
     * The comment this one answers, or 0.
     */
    public long reply_to;
    public long created_at;
}
