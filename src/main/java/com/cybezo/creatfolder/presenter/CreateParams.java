/*
 * Serializable state for one create request, passed between screens in an intent and filled in
 * step by step. The type and location are set before launch, the name on submit and the created
 * item on success.
 */
package com.cybezo.creatfolder.presenter;

import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.item.BaseItem;

import java.io.Serializable;

class CreateParams implements Serializable {
    public CreateType type;

    public SpaceLocation location;

    public String name;

    // Set when creation was started without a location
    public boolean locationUnset;

    /**
     * Returns 0 when no location is set.
     */
    public long getLocationFolderId() {
        if (location != null) {
            return location.getFolderId();
        }
        return 0;
    }

    public BaseItem item;
}
