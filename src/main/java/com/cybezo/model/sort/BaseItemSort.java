/*
 * Orders BaseItem lists by stacking comparisons in compare. Newly inserted items go first, then
 * folders before files unless diffFileFolder(false) was set. The chosen sort type comes next, with
 * fixed tie-breakers, and Sort's own compare settles any remaining tie. The getSize, getName and
 * getTime overrides return values that tolerate a null item or null fields.
 */
package com.cybezo.model.sort;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cybezo.model.item.BaseItem;

public class BaseItemSort extends Sort<BaseItem> {

    /**
     * On by default; turning it off lets folders and files interleave under the main sort order.
     */
    private boolean diffFileFolder = true;
    public BaseItemSort(Sort.Type type, Sort.Order order) {
        super(type, order);
    }

    /**
     * Returns -1 when only item1 is a folder, so folders lead whatever the asc or desc order is;
     * two folders or two files tie at 0.
     */
    private int compareFileFolder(BaseItem item1, BaseItem item2) {
        if (item1.isFolder() && !item2.isFolder()) {
            return -1;
        } else if (!item1.isFolder() && item2.isFolder()) {
            return 1;
        }
        return 0;
    }

    private int compareNewInsert(BaseItem item1, BaseItem item2) {
        if (item1.isNewInsert() && !item2.isNewInsert()) {
            return -1;
        } else if (!item1.isNewInsert() && item2.isNewInsert()) {
            return 1;
        }
        return 0;
    }

    @Override
    protected long getSize(BaseItem item) {
        return item != null ? item.size : 0;
    }

    @Override
    protected String getName(BaseItem item) {
        return item != null ? item.name != null ? item.name : "" : "";
    }

    @Override
    protected long getTime(BaseItem item) {
        // Uses modified_at, falling back to created_at and then 0 when neither timestamp is set.
        return item != null ? item.modified_at != null ? item.modified_at : item.created_at != null ? item.created_at : 0 : 0;
    }


    public static BaseItemSort create(@NonNull Sort.Type type, @Nullable Sort.Order order) {
        // Any order other than asc, including null, becomes desc.
        order = Sort.Order.asc.equals(order) ? Sort.Order.asc : Sort.Order.desc;
        return new BaseItemSort(type, order);
    }

    @Override
    public int compare(BaseItem item1, BaseItem item2) {
        // New-insert status outranks everything, including the folder grouping and the requested
        // sort order.
        int ret = compareNewInsert(item1, item2);
        if (ret != 0) {
            return ret;
        }
        if (diffFileFolder) {
            ret = compareFileFolder(item1, item2);
            if (ret != 0) {
                return ret;
            }
        }
        // Tie-breakers differ by type. For name, ties fall to time descending, then size
        // ascending. For time, they fall to name ascending, then size. For size, they fall to name
        // ascending, then time descending.
        if (Sort.Type.name.equals(type)) {
            ret = compareName(item1, item2, order);
            if (ret == 0) {
                ret = compareTime(item1, item2, Sort.Order.desc);
            }
            if (ret == 0) {
                ret = compareSize(item1, item2, Sort.Order.asc);
            }
        } else if (Sort.Type.time.equals(type)) {
            ret = compareTime(item1, item2, order);
            if (ret == 0) {
                ret = compareName(item1, item2, Sort.Order.asc);
            }
            if (ret == 0) {
                ret = compareSize(item1, item2, Sort.Order.asc);
            }
        } else if (Sort.Type.size.equals(type)) {
            ret = compareSize(item1, item2, order);
            if (ret == 0) {
                ret = compareName(item1, item2, Sort.Order.asc);
            }
            if (ret == 0) {
                ret = compareTime(item1, item2, Sort.Order.desc);
            }
        }
        // A type matching none of the three branches leaves ret at 0 here, so the order falls
        // wholly to Sort.compare.
        ret = ret == 0 ? super.compare(item1, item2) : ret;
        return ret;
    }

    public BaseItemSort diffFileFolder(boolean diffFileFolder) {
        this.diffFileFolder = diffFileFolder;
        return this;
    }
}
