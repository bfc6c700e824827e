package com.cybezo.model.process.review;

import com.cybezo.model.user.Contact;

import java.io.Serializable;
import java.util.List;

/**
 * A document review: its files go through the steps in order, each passed by one of its
 * reviewers.
 */
public class ReviewProcess implements Serializable {
    public long id;
    public String name;
    /**
     * in_review, passed, rejected, sent_back (to its submitter) or closed (withdrawn).
     */
    public String state;
    public Contact created_by;
    public Long created_at;
    public List<ReviewNodeDefinition> nodes;
    /**
     * The index in nodes of the step under review.
     */
    public int current_node;
}
