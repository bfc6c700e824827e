/*
 * Gives each of UploadListener's nine callbacks an empty body, so a listener registered with
 * UploadHelper.addUploadListener overrides only the events it needs and drops the rest without
 * effect. Overrides run on the main thread, as UploadListener states, so they may update views
 * directly.
 */
package com.cybezo.io.upload;

import com.cybezo.model.transfer.NewUploadRecord;

/**
 * An UploadListener that does nothing, so that callers override only what they handle.
 */
public class SimpleUploadListener implements UploadListener {

    @Override
    public void onUploadAdded(NewUploadRecord record) {
    }

    @Override
    public void onUploadStarted(NewUploadRecord record) {
    }

    @Override
    public void onUploadWaiting(NewUploadRecord record) {
    }

    @Override
    public void onUploadProgress(NewUploadRecord record) {
    }

    @Override
    public void onUploadPaused(NewUploadRecord record) {
    }

    @Override
    public void onUploadFailed(NewUploadRecord record, Exception e) {
    }

    @Override
    public void onUploadSucceed(NewUploadRecord record) {
    }

    @Override
    public void onUploadCanceled(NewUploadRecord record) {
    }

    @Override
    public void onUploadDeleted(NewUploadRecord record) {
    }
}
