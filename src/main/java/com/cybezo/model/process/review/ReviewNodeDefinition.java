package com.cybezo.model.process.review;

import com.cybezo.model.user.User;

import java.io.Serializable;
import java.util.List;

/**
 * A step of a review and who reviews at it.
 */
public class ReviewNodeDefinition implements Serializable {
    public List<User> reviewers;
    /**
     * 2: one reviewer; 3: several, any of whom passes the step.
     */
    public int type;
}
