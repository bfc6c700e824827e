package com.cybezo.model.process.review;

import java.io.Serializable;

/**
 * A file under review.
 */
public class ReviewFileItem implements Serializable {
}
