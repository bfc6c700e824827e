package com.cybezo.model.coredata;

import com.coredata.core.CoreData;
import com.cybezo.model.item.EncryptRepretation;

/**
 * The stored passwords of encrypted PDF previews, kept by preview key.
 */
public class EncryptRepretationService {

    public static EncryptRepretation query(String key) {
        return CoreData.getInstance().getDao(EncryptRepretation.class).queryByKey(key);
    }
}
