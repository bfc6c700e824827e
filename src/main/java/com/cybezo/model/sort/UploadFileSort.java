package com.cybezo.model.sort;

import com.cybezo.model.transfer.NewUploadRecord;

import java.util.Comparator;

/**
 * Uploads in queue order: the one that joined the queue first comes first.
 */
public class UploadFileSort implements Comparator<NewUploadRecord> {

    @Override
    public int compare(NewUploadRecord record1, NewUploadRecord record2) {
        return Long.compare(record1.inqueueTime, record2.inqueueTime);
    }
}
