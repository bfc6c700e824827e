/*
 * Gives all six PreviewListener callbacks empty bodies, so a listener passed to a preview load
 * overrides only the events it reacts to, such as onPreviewReady or onError.
 */
package com.cybezo.io.preview;

import com.cybezo.decoder.common.PreviewParams;

/**
 * A PreviewListener that does nothing; subclasses override what they hear.
 */
public class SimplePreviewListener implements PreviewListener {
    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(long current, long total) {
    }

    @Override
    public void onPreviewReady(PreviewParams params) {
    }

    @Override
    public void onError(Exception exception) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onLoadFinished() {
    }
}
