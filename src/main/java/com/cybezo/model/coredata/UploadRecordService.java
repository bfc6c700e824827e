/*
 * Reads every stored upload record from the CoreData dao in one call; the shared instance holds no
 * state of its own.
 */
package com.cybezo.model.coredata;

import com.coredata.core.CoreData;
import com.cybezo.model.transfer.NewUploadRecord;

import java.util.List;

/**
 * The stored uploads, kept by index.
 */
public class UploadRecordService {
    private static final UploadRecordService instance = new UploadRecordService();

    public static UploadRecordService instance() {
        return instance;
    }

    public List<NewUploadRecord> queryAll() {
        return CoreData.getInstance().getDao(NewUploadRecord.class).queryListSync();
    }
}
