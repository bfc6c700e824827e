/*
 * Adds two folder-only entries to the shared item menu handling: viewing collaboration members and
 * viewing feeds. Each opens the folder's detail page on the matching tab. Every other item or
 * entry goes to ItemEventProcesser.
 */
package com.cybezo.search.file;

import com.cybezo.CybezoRedirector;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.folderlist.callback.IItemEventUpdate;
import com.cybezo.folderlist.common.ItemEventProcesser;
import com.cybezo.folderlist.folderpage.folderdetail.FolderDetailFragment;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.zjut.R;

public class RedirectorItemEventPresenter extends ItemEventProcesser {

    public RedirectorItemEventPresenter(BasePageInterface pageInterface, IItemEventUpdate itemEventUpdate) {
        super(pageInterface, itemEventUpdate);
    }

    @Override
    public boolean handleMenuAction(BaseItem item, String name) {
        if (item instanceof FolderItem) {
            if (getString(R.string.check_collaboration_members).equals(name)) {
                CybezoRedirector.openSpaceLocation(getContext(), new SpaceLocation((FolderItem) item), FolderDetailFragment.TAG.collab.name());
                return true;
            } else if (getString(R.string.see_feeds).equals(name)) {
                CybezoRedirector.openSpaceLocation(getContext(), new SpaceLocation((FolderItem) item), FolderDetailFragment.TAG.feed.name());
                return true;
            }
        }
        return super.handleMenuAction(item, name);
    }

}
