/*
 * Browses a department tree of colleagues and lets the user tick them, within the maximum that
 * selectParams allows. Selection state is read and written through SelectManager's static helpers,
 * keyed on this fragment. SelectLimitAdapter derives each contact row's checked, selectable and
 * disabled state from that selection, and the checked-change and select-all listeners refuse a
 * change that would pass the limit, showing a toast instead. onCreate must set selectParams and
 * selectAllElement before createAdapter, getMaxSelectCount or the exclude checks read them. The
 * select-all element is saved with the instance state, and its checked flag is recomputed each
 * time the page becomes visible.
 */
package com.cybezo.contacts.addcontact.colleague;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.FragmentRedirector;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.dialog.toast.ToastType;
import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.contacts.addcontact.ContactSelectParams;
import com.cybezo.contacts.addcontact.view.IColleagueSelectManageView;
import com.cybezo.department.adapter.DepartmentChildrenAndMembersAdapter;
import com.cybezo.department.adapter.DepartmentChildrenAndMembersSelectAdapter;
import com.cybezo.department.model.ItemState;
import com.cybezo.department.organization.DepartmentMemberListFragment;
import com.cybezo.difflist.ItemCheckedChangeListener;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.ext.utils.CollectionUtils;
import com.cybezo.folderlist.adapters.element.CommonElement;
import com.cybezo.folderlist.adapters.element.CommonElementDelegate;
import com.cybezo.folderlist.adapters.element.FooterElementDelegate;
import com.cybezo.folderlist.adapters.element.SearchElement;
import com.cybezo.folderlist.adapters.element.SearchElementDelegate;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.Contact;
import com.cybezo.search.contact.ContactType;
import com.cybezo.zjut.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AllColleagueSelectListFragment extends DepartmentMemberListFragment {
    ContactSelectParams selectParams;
    IColleagueSelectManageView selectManageView;
    /**
     * 全选按钮
     */
    private CommonElement selectAllElement;

    /**
     * 是否显示actionBar
     */
    private boolean showActionBar;

    /**
     * The department, the selection parameters and the action-bar flag are stored under the keys
     * onCreate reads back.
     */
    public static Bundle createArguments(Department nowDepartment, ContactSelectParams params, boolean showActionBar) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("department", nowDepartment);
        bundle.putSerializable("contact_select_params", params);
        bundle.putSerializable("showActionBar", showActionBar);
        return bundle;
    }

    @Override
    protected boolean shouldExcludeSelf() {
        // These exclusions come straight from the selection parameters, so they need onCreate to
        // have set them.
        return selectParams.filterMe;
    }

    @Override
    protected boolean shouldExcludeInactive() {
        return selectParams.filterInactive;
    }

    /**
     * LIST 适配器的 create
     *
     * @return adapter 实例
     */
    @Override
    protected DepartmentChildrenAndMembersAdapter createAdapter() {
        // The adapter is the limit-aware subclass, built in single- or multiple-choice mode from
        // allowMultiple.
        DepartmentChildrenAndMembersSelectAdapter adapter = new SelectLimitAdapter(this, getActivity(), selectParams.allowMultiple);
        SearchElementDelegate searchElementDelegate = new SearchElementDelegate(getContext());
        searchElementDelegate.setOnItemClickListener(new SearchClickListener(this));
        adapter.addDelegate(searchElementDelegate);
        CommonElementDelegate selectAllDelegate = new CommonElementDelegate(getContext(), R.layout.layout_select_all, ContextCompat.getDrawable(getContext(), R.drawable.item_divider_default_v2));
        selectAllDelegate.setOnItemClickListener(new SelectAllClickListener(this, adapter));
        adapter.addDelegate(selectAllDelegate);

        adapter.setOnContactCheckedChangeListener(new ContactCheckedListener(this));

        adapter.setOnContactClickListener(new ContactDetailClickListener(this));

        adapter.setOnDisabledContactClickListener(new DisabledContactClickListener(this));

        adapter.setOnDepartmentClickListener(new DepartmentClickListener(this));

        adapter.setOnPathClickListener(new PathClickListener(this));
        adapter.addDelegate(new FooterElementDelegate(getContext()));
        // The adapter gets the same element instance the fragment saves and updates, so a change
        // to its checked flag shows after the next redraw.
        adapter.setSelectAllElement(selectAllElement);
        return adapter;
    }

    /**
     * 设置动态TitleBar
     *
     * @param actionLayoutManager manager
     */
    @Override
    public void bindActionLayoutManager(ActionLayoutManager actionLayoutManager) {
        super.bindActionLayoutManager(actionLayoutManager);
        if (actionLayoutManager != null) {
            // The left action-bar button is enabled again after the superclass has bound the
            // manager.
            actionLayoutManager.setLeftEnabled(true);
        }
    }

    public boolean isContactSelected(Contact contact) {
        return SelectManager.isSelected(this, contact);
    }

    public boolean isContactSelectable(Contact contact) {
        return SelectManager.isSelectable(this, contact);
    }

    public void setContactChecked(Contact contact, boolean checked) {
        // The whole list is redrawn after the change, not just one row. Each contact's disabled
        // state depends on the total selection count, so reaching or leaving the limit changes
        // other rows too.
        SelectManager.setSelected(this, contact, checked);

        if (selectAllElement != null && adapter != null) {
            selectAllElement.isChecked = areAllSelected();
            ((DepartmentChildrenAndMembersSelectAdapter) adapter).setSelectAllElement(selectAllElement);
            adapter.notifyDataSetChanged();
        }
    }

    public int getMaxSelectCount() {
        // Single choice caps the selection at 1 whatever maxCount says. For example, with
        // allowMultiple false and maxCount 20, the limit is 1.
        return selectParams.allowMultiple ? selectParams.maxCount : 1;
    }

    @Override
    public boolean shouldShowActionBar() {
        return showActionBar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hosting activity must implement IColleagueSelectManageView, or this cast throws.
        selectManageView = (IColleagueSelectManageView) getActivityContext();
        Bundle args = getArguments();
        if (args != null) {
            selectParams = (ContactSelectParams) args.getSerializable("contact_select_params");
            showActionBar = args.getBoolean("showActionBar");
        }
        if (savedInstanceState != null) {
            // After a restore, the saved element keeps its checked state. A new one gets the
            // select_all_1 title, which SelectAllClickListener compares against before doing
            // anything.
            selectAllElement = (CommonElement) savedInstanceState.getSerializable("selectAll");
        } else {
            selectAllElement = new CommonElement(getString(R.string.select_all_1), -1, true, false);
            selectAllElement.checkable = true;
        }
    }

    @Override
    public void onPageVisibilityChanged(boolean isVisible, Bundle data) {
        super.onPageVisibilityChanged(isVisible, data);
        // When the fragment becomes visible, the select-all flag is recomputed from the current
        // selection.
        if (isVisible) {
            // The selection may have changed on another page, so the flag is recomputed before the
            // list is redrawn.
            selectAllElement.isChecked = areAllSelected();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selectAll", selectAllElement);
    }

    private static class SelectLimitAdapter extends DepartmentChildrenAndMembersSelectAdapter {
        final AllColleagueSelectListFragment fragment;

        SelectLimitAdapter(final AllColleagueSelectListFragment fragment, Context context, boolean allowMultiple) {
            super(context, allowMultiple);
            this.fragment = fragment;
        }

        @Override
        protected int getContactState(Contact contact) {
            int state = ItemState.withChecked(0, this.fragment.isContactSelected(contact));
            state = ItemState.withSelectable(state, this.fragment.isContactSelectable(contact));
            // With a limit of 5 and 5 selected, every unselected contact is disabled, while the
            // selected ones stay enabled so they can still be unticked.
            List selected = SelectManager.getSelectedItems(this.fragment, false);
            // Contacts outside the selection are disabled once the limit is reached
            return ItemState.withDisabled(state, selected.size() >= this.fragment.getMaxSelectCount() && !selected.contains(contact));
        }
    }

    private static class SearchClickListener implements ItemClickListener<SearchElement> {
        final AllColleagueSelectListFragment fragment;

        SearchClickListener(final AllColleagueSelectListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(View view, SearchElement element, int position) {
            this.fragment.getSearchManageView().showSearchFragment(ContactType.contact);
        }
    }

    private static class SelectAllClickListener implements ItemClickListener<CommonElement> {
        final AllColleagueSelectListFragment fragment;
        final DepartmentChildrenAndMembersSelectAdapter adapter;

        SelectAllClickListener(final AllColleagueSelectListFragment fragment, DepartmentChildrenAndMembersSelectAdapter adapter) {
            this.fragment = fragment;
            this.adapter = adapter;
        }

        @Override
        public void onItemClick(View view, CommonElement element, int position) {
            // Only an element titled with the select-all text acts; any other common element is
            // ignored.
            if(element.title.equals(this.fragment.getString(R.string.select_all_1))) {
                ArrayList contacts = new ArrayList();
                List items;
                // Only Contact items in the adapter's current list are collected, so departments,
                // the search row and the footer are skipped.
                if((items = this.adapter.getItems()) != null && !items.isEmpty()) {
                    Iterator iterator = items.iterator();

                    while(iterator.hasNext()) {
                        Object item;
                        if((item = iterator.next()) instanceof Contact) {
                            contacts.add((Contact)item);
                        }
                    }
                }

                // The limit is checked only when the element is being ticked. The test uses the
                // size of CollectionUtils.union of the current selection and the listed contacts,
                // and a result larger than getMaxSelectCount is refused with a toast. Unticking is
                // never refused.
                if(!element.isChecked && CollectionUtils.union(SelectManager.getSelectedItems(this.fragment, false), contacts).size() > this.fragment.getMaxSelectCount()) {
                    this.fragment.getActivityContext().showToast(this.fragment.getString(R.string.people_selected_has_reached_to_upper_limit), ToastType.info);
                } else {
                    // Unticking deselects every listed contact, including ones that were selected
                    // before select-all was used.
                    SelectManager.setItemsSelected(this.fragment, contacts, !element.isChecked);
                    element.isChecked = !element.isChecked;
                    this.adapter.setSelectAllElement(element);
                    this.adapter.notifyDataSetChanged();
                }
            }

        }
    }

    private static class ContactCheckedListener implements ItemCheckedChangeListener<Contact> {
        final AllColleagueSelectListFragment fragment;

        ContactCheckedListener(final AllColleagueSelectListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemCheckedChanged(View view, Contact contact, int position, boolean checked) {
            List selected;
            // A contact already in the selection always passes, so it can be unticked at the
            // limit. For example, with a limit of 3 and 3 selected, ticking a new contact shows
            // the toast, while unticking a selected one goes through.
            if((selected = SelectManager.getSelectedItems(this.fragment, false)).contains(contact) || selected.size() < this.fragment.getMaxSelectCount()) {
                this.fragment.setContactChecked(contact, checked);
            } else {
                this.fragment.getActivityContext().showToast(this.fragment.getString(R.string.people_selected_has_reached_to_upper_limit), ToastType.info);
            }

        }
    }

    /**
     * A tap on a colleague's picture opens the colleague's details.
     */
    private static class ContactDetailClickListener implements ItemClickListener<Contact> {
        final AllColleagueSelectListFragment fragment;

        ContactDetailClickListener(final AllColleagueSelectListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(View view, Contact contact, int position) {
            // Opening a colleague's details leaves the selection unchanged.
            CybezoRedirector.openContactDetail(this.fragment.getActivity(), contact);
        }
    }

    private static class DisabledContactClickListener implements ItemClickListener<Contact> {
        final AllColleagueSelectListFragment fragment;

        DisabledContactClickListener(final AllColleagueSelectListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(View view, Contact contact, int position) {
            // Disabled contact rows get only the limit toast, the same message the other limit
            // checks show.
            this.fragment.getActivityContext().showToast(this.fragment.getString(R.string.people_selected_has_reached_to_upper_limit), ToastType.info);
        }
    }

    private static class DepartmentClickListener implements ItemClickListener<Department> {
        final AllColleagueSelectListFragment fragment;

        DepartmentClickListener(final AllColleagueSelectListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(View view, Department department, int position) {
            // The child department opens with the same selection parameters, so limits and filters
            // carry over.
            FragmentRedirector.openDepartment(this.fragment, department, this.fragment.selectParams, false);
        }
    }

    private static class PathClickListener implements ItemClickListener<Department> {
        final AllColleagueSelectListFragment fragment;

        PathClickListener(final AllColleagueSelectListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(View view, Department department, int position) {
            // A root item in the path opens the selected list through the activity instead of
            // opening a department.
            if(department.isRoot()) {
                this.fragment.selectManageView.openSelectedList();
            } else {
                FragmentRedirector.openDepartment(this.fragment, department, this.fragment.selectParams, false);
            }

        }
    }
}
