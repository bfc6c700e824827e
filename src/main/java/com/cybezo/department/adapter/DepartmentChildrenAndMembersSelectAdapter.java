package com.cybezo.department.adapter;

import android.content.Context;

import com.cybezo.folderlist.adapters.element.CommonElement;
import com.cybezo.model.user.Contact;

import java.util.List;

/**
 * The rows of a department where members are picked: a tap checks a member, and with multiple
 * choice the check boxes show and a select-all row comes before the path.
 */
public class DepartmentChildrenAndMembersSelectAdapter extends DepartmentChildrenAndMembersAdapter {
    private final boolean allowMultiple;
    private CommonElement selectAllElement;

    public DepartmentChildrenAndMembersSelectAdapter(Context context, boolean allowMultiple) {
        super(context, true, allowMultiple);
        this.allowMultiple = allowMultiple;
    }

    /**
     * Shown in place of the select-all row shown so far.
     */
    public void setSelectAllElement(CommonElement selectAllElement) {
        List<Object> rows = getItems();
        int index = this.selectAllElement == null ? -1 : rows.indexOf(this.selectAllElement);
        if (index >= 0) {
            rows.set(index, selectAllElement);
        }
        this.selectAllElement = selectAllElement;
    }

    @Override
    protected void addHeaderRows(List<Object> rows, List<Contact> contacts) {
        if (allowMultiple && selectAllElement != null && !contacts.isEmpty()) {
            rows.add(selectAllElement);
        }
    }
}
