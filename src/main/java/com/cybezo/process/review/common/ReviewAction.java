package com.cybezo.process.review.common;

/**
 * What a reviewer does with a review at its current step; value is the name the server takes.
 */
public enum ReviewAction {
    Pass("pass"),
    Reject("reject"),
    /**
     * Sends the review back to a user: its submitter, or a reviewer of an earlier step.
     */
    Back("back");

    public final String value;

    ReviewAction(String value) {
        this.value = value;
    }
}
