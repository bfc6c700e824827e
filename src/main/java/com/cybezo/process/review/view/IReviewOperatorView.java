package com.cybezo.process.review.view;

/**
 * A screen where a review is submitted, passed, rejected, sent back, closed or given other
 * reviewers: it hears when the server took the action.
 */
public interface IReviewOperatorView {
    void onReviewChanged();
}
