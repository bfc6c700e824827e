package com.cybezo.process.review.delegate;

import java.io.Serializable;

/**
 * A line of a review's page: a section title, or a text with a detail line (a comment, a feed).
 */
public class ReviewTextRow implements Serializable {
    public final String text;
    public final String detail;
    public final boolean title;

    public ReviewTextRow(String text, String detail, boolean title) {
        this.text = text;
        this.detail = detail;
        this.title = title;
    }
}
