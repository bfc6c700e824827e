package com.cybezo.model.process.review;

import java.io.Serializable;

/**
 * A step of a review and who reviews at it.
 */
public class ReviewNodeDefinition implements Serializable {
}
