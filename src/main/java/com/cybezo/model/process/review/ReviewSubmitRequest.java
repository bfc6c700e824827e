package com.cybezo.model.process.review;

import java.io.Serializable;

/**
 * What starts a review, or starts it again.
 */
public class ReviewSubmitRequest implements Serializable {
}
