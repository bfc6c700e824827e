/*
 * Reads every stored offline download record from the CoreData dao in one call; the shared
 * instance holds no state of its own.
 */
package com.cybezo.model.coredata;

import com.coredata.core.CoreData;
import com.cybezo.model.transfer.NewOfflineRecord;

import java.util.List;

/**
 * The stored offline downloads, kept by index.
 */
public class NewOfflineRecordService {
    private static final NewOfflineRecordService instance = new NewOfflineRecordService();

    public static NewOfflineRecordService instance() {
        return instance;
    }

    public List<NewOfflineRecord> queryAll() {
        return CoreData.getInstance().getDao(NewOfflineRecord.class).queryListSync();
    }
}
