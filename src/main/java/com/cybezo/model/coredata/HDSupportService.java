package com.cybezo.model.coredata;

import com.coredata.core.CoreData;
import com.cybezo.model.item.HDSupport;

/**
 * The file versions known to have a 2048-pixel image, kept by version key.
 */
public class HDSupportService {

    public static void replace(HDSupport hdSupport) {
        CoreData.getInstance().getDao(HDSupport.class).replace(hdSupport);
    }
}
