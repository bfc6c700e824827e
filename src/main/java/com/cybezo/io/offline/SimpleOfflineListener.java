/*
 * Every callback has an empty body, so a subclass passed to OfflineHelper.addListener overrides
 * only the events it needs, and the rest are ignored.
 */
package com.cybezo.io.offline;

import com.cybezo.model.transfer.NewOfflineRecord;

/**
 * An OfflineListener that does nothing, so that callers override only what they handle.
 */
public class SimpleOfflineListener implements OfflineListener {

    @Override
    public void onOfflineAdded(NewOfflineRecord record) {
    }

    @Override
    public void onOfflineStarted(NewOfflineRecord record) {
    }

    @Override
    public void onOfflinePreviewGenerating(NewOfflineRecord record) {
    }

    @Override
    public void onOfflineProgress(NewOfflineRecord record) {
    }

    @Override
    public void onOfflineEncrypting(NewOfflineRecord record) {
    }

    @Override
    public void onOfflinePaused(NewOfflineRecord record) {
    }

    @Override
    public void onOfflineWaitingForNet(NewOfflineRecord record) {
    }

    /**
     * OfflineHelper passes record.exception as e, so this is the record's own exception; a
     * subclass that leaves this empty sees failures only through the record's state.
     */
    @Override
    public void onOfflineFailed(NewOfflineRecord record, Exception e) {
    }

    @Override
    public void onOfflineFinished(NewOfflineRecord record) {
    }

    @Override
    public void onOfflineCancelled(NewOfflineRecord record) {
    }
}
