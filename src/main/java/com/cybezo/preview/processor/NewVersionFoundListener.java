package com.cybezo.preview.processor;

/**
 * Told when the user, asked about a newer version of an offline file, chose to update it.
 */
public interface NewVersionFoundListener {
    void onUpdateConfirmed();
}
