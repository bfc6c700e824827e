/*
 * Loads the stored offline items for a list view, sorts them and hands them to that view on the UI
 * thread. The remote load reads every stored offline record and prunes records whose file is gone
 * or in the trash. The cached load produces no items. A finished load flows through sortAndShow,
 * which sorts by finish time and then calls the view's onLoadFinished before showItems.
 */
package com.cybezo.folderlist.offline;

import android.support.annotation.NonNull;

import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.dataObtainer.TaskDataObtainer;
import com.cybezo.ext.utils.CollectionUtils;
import com.cybezo.model.coredata.NewOfflineItemService;
import com.cybezo.model.sort.Sort;
import com.cybezo.model.transfer.NewOfflineItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OfflineDataObtainer extends TaskDataObtainer {

    IOfflineListView listView;
    private Sort<NewOfflineItem> sorter;

    public OfflineDataObtainer(@NonNull BasePageInterface bpi, IOfflineListView listView) {
        super(bpi);
        this.listView = listView;
        // Orders by finishedTime descending: items finished at 9 and 5 come out as 9, then 5, and
        // equal times keep their relative order because Collections.sort is stable.
        sorter = new Sort<NewOfflineItem>() {
            @Override
            public int compare(NewOfflineItem o1, NewOfflineItem o2) {
                if (o1.finishedTime > o2.finishedTime) {
                    return -1;
                } else if (o1.finishedTime == o2.finishedTime) {
                    return 0;
                } else {
                    return 1;
                }
            }
        };
    }

    @Override
    public Object loadRemoteItems() {
        return queryOfflineItems();
    }

    @Override
    public void onLoadFinished(boolean obtainFromNet, Object result) {
        sortAndShow(obtainFromNet, (List<NewOfflineItem>) result);
    }

    public void sortAndShow(boolean isLocal, final List<NewOfflineItem> list) {
        // Sorts the caller's list in place, so the same list object reaches showItems.
        Collections.sort(list, sorter.getComparator());
        page.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.onLoadFinished();
                listView.showItems(list);
            }
        });
    }

    @Override
    public Object loadCachedItems() {
        return getLocalItems();
    }

    public List<NewOfflineItem> queryOfflineItems() {
        List<NewOfflineItem> list = NewOfflineItemService.instance().queryAll();
        final List<Long> offlineIdsToDelete = new ArrayList<>();
        // Null entries are simply dropped. Entries with no file item, or whose file is in the
        // trash, are also dropped, and their file ids are queued so the stale records are removed
        // from storage.
        List<NewOfflineItem> validList = CollectionUtils.filter(list, new CollectionUtils.Filter() {
            @Override
            public boolean accept(Object object) {
                NewOfflineItem item = (NewOfflineItem) object;
                if (item == null) {
                    return false;
                }
                if (item.fileItem == null || item.fileItem.in_trash) {
                    offlineIdsToDelete.add(item.getFileId());
                    return false;
                } else {
                    return true;
                }
            }
        });
        // Issues a single batch delete, and only when at least one stale record was found.
        if (!offlineIdsToDelete.isEmpty()) {
            NewOfflineItemService.instance().deleteOfflineItemByIds(offlineIdsToDelete);
        }
        return validList;
    }

    public List<NewOfflineItem> getLocalItems() {
        return null;
    }

}
