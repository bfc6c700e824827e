package com.cybezo.model;

import java.io.Serializable;

/**
 * A newer version of the app that the server offers.
 */
public class UpdateResponse implements Serializable {
}
