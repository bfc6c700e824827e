package com.cybezo.model.process.review;

import java.io.Serializable;
import java.util.List;

/**
 * What starts a review, or starts it again: the files at their current versions and the steps
 * with their reviewers.
 */
public class ReviewSubmitRequest implements Serializable {
    /**
     * The review to submit again; 0 for a new one.
     */
    public long review_id;
    public String name;
    public List<Long> file_ids;
    public List<ReviewNodeDefinition> nodes;
}
