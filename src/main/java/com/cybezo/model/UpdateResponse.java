package com.cybezo.model;

import java.io.Serializable;

/**
 * A newer version of the app that the server offers.
 */
public class UpdateResponse implements Serializable {
    /**
     * Where the new version's package is downloaded.
     */
    public String download_url;
}
