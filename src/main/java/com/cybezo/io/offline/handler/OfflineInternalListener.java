package com.cybezo.io.offline.handler;

import com.cybezo.model.transfer.NewOfflineRecord;

/**
 * Told by a handler, on the main thread, that its record changed; the record's state says how
 * (a failure leaves its exception on the record).
 */
public interface OfflineInternalListener {

    /**
     * @param save whether the change is to be stored
     */
    void onRecordUpdated(NewOfflineRecord record, Boolean save);
}
