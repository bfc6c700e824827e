/*
 * Builds one department's rows for a delegation adapter. The path row, the sub-department rows and
 * the member rows are each drawn by their own delegate, registered in the constructor. Each
 * delegate hands its taps to a listener field that is read at tap time, so the setters can be
 * called after construction, and a tap with no listener set is dropped. setDepartmentData replaces
 * all rows at once in a fixed order, and subclasses shape the result through addHeaderRows and
 * getContactState.
 */
package com.cybezo.department.adapter;

import android.content.Context;
import android.view.View;

import com.cybezo.department.delegate.DepartmentItemSimpleDelegate;
import com.cybezo.department.delegate.DepartmentMemberItemDelegate;
import com.cybezo.department.delegate.PathElement;
import com.cybezo.department.delegate.TitlePathDelegate;
import com.cybezo.difflist.ItemCheckedChangeListener;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.folderlist.adapters.element.FooterElement;
import com.cybezo.folderlist.adapters.element.SearchElement;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.Contact;
import com.cybezo.zjut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one department in the organization: the search row, the path from the top
 * department down to this one, its sub-departments, its members, and a footer with the count of
 * members. Taps are handed to the listeners set here.
 */
public class DepartmentChildrenAndMembersAdapter extends ListDelegationAdapter<Object> {
    protected final Context context;
    private ItemClickListener<Contact> contactClickListener;
    private ItemCheckedChangeListener<Contact> contactCheckedChangeListener;
    private ItemClickListener<Contact> disabledContactClickListener;
    private ItemClickListener<Department> departmentClickListener;
    private ItemClickListener<Department> pathClickListener;

    /**
     * checkable: a tap on a member checks or unchecks it; selectMode: members show their check
     * box.
     */
    public DepartmentChildrenAndMembersAdapter(Context context, boolean checkable, boolean selectMode) {
        this.context = context;
        // This is 16dp in pixels for this screen. The path delegate gets half of it for two
        // spacings and all of it for the other two, so at density 2 that is 16 px and 32 px.
        int margin = SystemHelper.dipToPx(context, 16);
        TitlePathDelegate pathDelegate = new TitlePathDelegate(context, R.style.DepartmentPathText, true, margin / 2, margin / 2, margin, margin);
        pathDelegate.setItemClickListener(new ItemClickListener<Department>() {
            @Override
            public void onItemClick(View view, Department department, int position) {
                if (pathClickListener != null) {
                    pathClickListener.onItemClick(view, department, position);
                }
            }
        });
        addDelegate(pathDelegate);
        addDelegate(new DepartmentItemSimpleDelegate(context) {
            @Override
            public void onItemClick(View view, Department department, int position) {
                if (departmentClickListener != null) {
                    departmentClickListener.onItemClick(view, department, position);
                }
            }
        });
        // The member delegate gets the contact from SettingProvider along with the checkable and
        // selectMode flags. Each row's state comes from getContactState, so a subclass can change
        // it without a new delegate.
        addDelegate(new DepartmentMemberItemDelegate(context, SettingProvider.getContact(context), checkable, selectMode) {
            @Override
            protected int getItemState(Contact contact) {
                return getContactState(contact);
            }

            @Override
            public void onItemClick(View view, Contact contact, int position) {
                if (contactClickListener != null) {
                    contactClickListener.onItemClick(view, contact, position);
                }
            }

            @Override
            public void onItemCheckedChanged(View view, Contact contact, int position, boolean checked) {
                if (contactCheckedChangeListener != null) {
                    contactCheckedChangeListener.onItemCheckedChanged(view, contact, position, checked);
                }
            }

            @Override
            public void onDisabledItemClick(View view, Contact contact, int position) {
                // Taps on members whose row is disabled arrive here, apart from ordinary taps, and
                // go to their own listener.
                if (disabledContactClickListener != null) {
                    disabledContactClickListener.onItemClick(view, contact, position);
                }
            }
        });
    }

    /**
     * The state of a member's row, made with ItemState; none by default.
     */
    protected int getContactState(Contact contact) {
        return 0;
    }

    /**
     * path runs from the top department down to the one shown, which is the last entry.
     */
    public void setDepartmentData(List<Department> path, List<Department> children, List<Contact> contacts) {
        // contacts and children must not be null: both are added whole to the rows, and
        // contacts.size() feeds the footer, so 12 members give a footer for a count of 12.
        List<Object> rows = new ArrayList<>();
        rows.add(new SearchElement(context.getString(R.string.search_members)));
        // Subclass rows go right after the search row and before the path; this class adds none.
        addHeaderRows(rows, contacts);
        rows.add(new PathElement<>(path));
        rows.addAll(children);
        rows.addAll(contacts);
        rows.add(new FooterElement(context.getString(R.string.member_by_count, contacts.size())));
        // The whole list is replaced in one call, so each call rebuilds every row from the three
        // lists given.
        setItems(rows);
    }

    /**
     * Rows between the search row and the path.
     */
    protected void addHeaderRows(List<Object> rows, List<Contact> contacts) {
    }

    /**
     * A listener set here takes effect on the next tap, since the delegates read the field only
     * then; setting null stops the calls.
     */
    public void setOnContactClickListener(ItemClickListener<Contact> contactClickListener) {
        this.contactClickListener = contactClickListener;
    }

    public void setOnContactCheckedChangeListener(ItemCheckedChangeListener<Contact> contactCheckedChangeListener) {
        this.contactCheckedChangeListener = contactCheckedChangeListener;
    }

    public void setOnDisabledContactClickListener(ItemClickListener<Contact> disabledContactClickListener) {
        this.disabledContactClickListener = disabledContactClickListener;
    }

    public void setOnDepartmentClickListener(ItemClickListener<Department> departmentClickListener) {
        this.departmentClickListener = departmentClickListener;
    }

    public void setOnPathClickListener(ItemClickListener<Department> pathClickListener) {
        this.pathClickListener = pathClickListener;
    }
}
