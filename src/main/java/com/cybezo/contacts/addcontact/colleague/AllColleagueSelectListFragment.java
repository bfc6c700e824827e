package com.cybezo.contacts.addcontact.colleague;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.contacts.addcontact.ContactSelectParams;
import com.cybezo.contacts.addcontact.view.IColleagueSelectManageView;
import com.cybezo.department.adapter.DepartmentChildrenAndMembersAdapter;
import com.cybezo.department.adapter.DepartmentChildrenAndMembersSelectAdapter;
import com.cybezo.department.organization.DepartmentMemberListFragment;
import com.cybezo.folderlist.adapters.element.CommonElement;
import com.cybezo.folderlist.adapters.element.CommonElementDelegate;
import com.cybezo.folderlist.adapters.element.FooterElementDelegate;
import com.cybezo.folderlist.adapters.element.SearchElementDelegate;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.Contact;
import com.cybezo.zjut.R;

/**
 * Department browser with per-contact selection, a select-all row and a maximum selection count.
 */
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
     * The keys here must match the ones read in onCreate.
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
        // Needs selectParams, which is only set in onCreate from the arguments.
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
        // Delegates are added in row order: search, select-all, then the footer last.
        DepartmentChildrenAndMembersSelectAdapter adapter = new AllColleagueSelectListFragment$1(this, getActivity(), selectParams.allowMultiple);
        SearchElementDelegate searchElementDelegate = new SearchElementDelegate(getContext());
        searchElementDelegate.setOnItemClickListener(new AllColleagueSelectListFragment$2(this));
        adapter.addDelegate(searchElementDelegate);
        CommonElementDelegate selectAllDelegate = new CommonElementDelegate(getContext(), R.layout.layout_select_all, ContextCompat.getDrawable(getContext(), R.drawable.item_divider_default_v2));
        selectAllDelegate.setOnItemClickListener(new AllColleagueSelectListFragment$3(this, adapter));
        adapter.addDelegate(selectAllDelegate);

        adapter.setOnContactCheckedChangeListener(new AllColleagueSelectListFragment$4(this));

        adapter.setOnContactClickListener(new AllColleagueSelectListFragment$5(this));

        adapter.setOnDisabledContactClickListener(new AllColleagueSelectListFragment$6(this));

        adapter.setOnDepartmentClickListener(new AllColleagueSelectListFragment$7(this));

        adapter.setOnPathClickListener(new AllColleagueSelectListFragment$8(this));
        adapter.addDelegate(new FooterElementDelegate(getContext()));
        // Gives the new adapter the select-all state kept in this fragment.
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
            actionLayoutManager.setLeftEnabled(true);
        }
    }

    public boolean isContactSelected(Contact contact) {
        return SelectManager.isSelected(this, contact);
    }

    public boolean isContactSelectable(Contact contact) {
        return SelectManager.isSelectable(this, contact);
    }

    /**
     * After each change, the select-all check is recomputed so it matches the current selection.
     */
    public void setContactChecked(Contact contact, boolean checked) {
        SelectManager.setSelected(this, contact, checked);

        if (selectAllElement != null && adapter != null) {
            selectAllElement.isChecked = areAllSelected();
            ((DepartmentChildrenAndMembersSelectAdapter) adapter).setSelectAllElement(selectAllElement);
            adapter.notifyDataSetChanged();
        }
    }

    public int getMaxSelectCount() {
        return selectParams.allowMultiple ? selectParams.maxCount : 1;
    }

    @Override
    public boolean shouldShowActionBar() {
        return showActionBar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host activity must implement IColleagueSelectManageView, or this cast throws.
        selectManageView = (IColleagueSelectManageView) getActivityContext();
        Bundle args = getArguments();
        if (args != null) {
            selectParams = (ContactSelectParams) args.getSerializable("contact_select_params");
            showActionBar = args.getBoolean("showActionBar");
        }
        // Restoring the element keeps its checked flag across recreation.
        if (savedInstanceState != null) {
            selectAllElement = (CommonElement) savedInstanceState.getSerializable("selectAll");
        } else {
            // The title must equal R.string.select_all_1, because the select-all click handler
            // matches on that text.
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
            selectAllElement.isChecked = areAllSelected();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the select-all check survives recreation.
        outState.putSerializable("selectAll", selectAllElement);
    }

}
