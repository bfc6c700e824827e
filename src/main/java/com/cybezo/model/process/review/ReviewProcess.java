package com.cybezo.model.process.review;

import java.io.Serializable;

/**
 * A document review.
 */
public class ReviewProcess implements Serializable {
}
