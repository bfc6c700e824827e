/*
 * Lets the folder picker ask the page on top of its fragment stack for its title, location, space
 * type and permissions, and pass the create-folder mode down to that page.
 */
package com.cybezo.folderselect.folder;

import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.SpaceType;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.permission.SpacePermission;

public interface FolderSelecterPageInterface {
    void setCreateFolderMode(boolean createFolderMode);

    String getPageTitle();

    Permissions[] getFolderPermissions();

    SpaceType getSpaceType();

    SpacePermission[] getSpacePermissions();

    SpaceLocation getSpaceLocation();
}
