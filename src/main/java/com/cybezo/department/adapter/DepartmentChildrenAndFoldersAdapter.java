package com.cybezo.department.adapter;

import android.app.Activity;

import com.cybezo.base.list.DividerElement;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.folderlist.adapters.element.SearchElement;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.zjut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a department space: the search row (with the sort button), the sub-departments,
 * a gap, then the folders and files. setDepartments and setItems keep the lists; the rows are
 * rebuilt by notifyDataChanged.
 */
public class DepartmentChildrenAndFoldersAdapter extends ListDelegationAdapter {
    private final Activity activity;
    private final List<Department> departments = new ArrayList<>();
    private final List<BaseItem> folderItems = new ArrayList<>();
    private boolean selectEnabled;

    public DepartmentChildrenAndFoldersAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Whether the rows are shown in a picker, where items are chosen rather than acted on.
     */
    public void setSelectEnabled(boolean selectEnabled) {
        this.selectEnabled = selectEnabled;
    }

    public void setDepartments(List<Department> departments) {
        this.departments.clear();
        if (departments != null) {
            this.departments.addAll(departments);
        }
    }

    /**
     * The folders and files; shown after the next notifyDataChanged.
     */
    @Override
    public void setItems(List items) {
        folderItems.clear();
        if (items != null) {
            folderItems.addAll(items);
        }
    }

    /**
     * A new item goes first among the folders and files.
     */
    public void addItem(BaseItem item) {
        folderItems.add(0, item);
        notifyDataChanged();
    }

    /**
     * The item takes the place of the shown item of the same id.
     */
    public void updateItem(BaseItem item) {
        int index = folderItems.indexOf(item);
        if (index >= 0) {
            folderItems.set(index, item);
            notifyDataChanged();
        }
    }

    public void removeItem(BaseItem item) {
        if (folderItems.remove(item)) {
            notifyDataChanged();
        }
    }

    /**
     * The rows as shown.
     */
    public List getDataList() {
        return getItems();
    }

    public void notifyDataChanged() {
        List<Object> rows = new ArrayList<>();
        rows.add(new SearchElement(activity.getString(R.string.search_files), R.drawable.vc_sort));
        rows.addAll(departments);
        if (!departments.isEmpty() && !folderItems.isEmpty()) {
            rows.add(new DividerElement());
        }
        rows.addAll(folderItems);
        super.setItems(rows, true);
    }
}
