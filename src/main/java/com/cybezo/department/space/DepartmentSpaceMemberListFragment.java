/*
 * Shows a department's members as a tab page: a search entry, an optional scope title, the member
 * contacts and a footer when the server reports more. onCreate reads the department from the
 * arguments, createContentView builds the list and starts the first request, and both
 * pull-to-refresh and the scope menu repeat that same request. A successful response is stored in
 * the contact service, then handed to the nested adapter, which rebuilds its whole item list. The
 * tab title is then refreshed from the total count. The department must be non-null before
 * createContentView runs, since both the request and the adapter read it.
 */
package com.cybezo.department.space;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.CybezoRedirector;
import com.cybezo.SlidingMenuFactory;
import com.cybezo.api.DepartmentApi;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.tab.TabLayoutManager;
import com.cybezo.base.tab.TabPageInterface;
import com.cybezo.department.delegate.DepartmentMemberItemDelegate;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.difflist.stickyheader.StickyLayoutManager;
import com.cybezo.folderlist.adapters.element.FooterElement;
import com.cybezo.folderlist.adapters.element.FooterElementDelegate;
import com.cybezo.folderlist.adapters.element.SearchElement;
import com.cybezo.folderlist.adapters.element.SearchElementDelegate;
import com.cybezo.folderlist.adapters.element.TitleElement;
import com.cybezo.folderlist.adapters.element.TitleElementDelegate;
import com.cybezo.model.DataTypes.DepartmentContactsBundle;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.coredata.ContactService;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.User;
import com.cybezo.model.user.UserInfo;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.zjut.R;

import java.util.ArrayList;
import java.util.List;

public class DepartmentSpaceMemberListFragment extends BaseFragment implements TabPageInterface {

    /**
     * Set from the fragment arguments; also passed on when opening the member search.
     */
    Department department;
    /**
     * Feeds the tab title: it starts from the department's user count and is replaced by
     * total_count after each successful load.
     */
    int totalCount = 0;
    SpaceMemberListAdapter adapter;
    /**
     * Scope sent with each request, where false asks for all members; only the filter menu changes
     * it.
     */
    boolean directMembersOnly = false;
    RecyclerView recyclerView;
    CustomRefreshLayout refreshLayout;
    View loadingView;

    /**
     * The callback stores the contacts and count before posting UI work with runOnUiThread. Both
     * success and failure hide the loading view, show the list and stop the spinner, so the
     * spinner never stays on. A null or unsuccessful response leaves the previous list and count
     * on screen.
     */
    final void loadMembers() {
        NetEngine.request(DepartmentApi.getDepartmentMembers(department.getId(), directMembersOnly)).enqueue(new NetCallBack<DepartmentContactsBundle>() {
            @Override
            public void onSuccess(final DepartmentContactsBundle departmentContactsBundle) {
                if (departmentContactsBundle != null && departmentContactsBundle.success) {
                    ContactService.getInstance(getContext()).replace(departmentContactsBundle.users);
                    totalCount = departmentContactsBundle.total_count;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        refreshLayout.setRefreshing(false);
                        if (departmentContactsBundle != null && departmentContactsBundle.success) {
                            adapter.setContacts(departmentContactsBundle.users);
                            // Must follow setContacts, because rebuildItems builds the list from
                            // the adapter's stored contacts.
                            adapter.rebuildItems(directMembersOnly,departmentContactsBundle.has_more );
                        }
                        // Reached even when the response was unsuccessful; getTabTitle reads
                        // totalCount, which was updated above.
                        setPageSelected(false);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                // The failure path leaves totalCount and the shown list as they were.
                handleException(e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    /**
     * The menu opens marked with the current scope. The chosen item's text is compared with the
     * direct_members string: a match means direct only, and any other text means all. Example:
     * scope is all (false) and the user picks direct members, so the flag becomes true, the
     * spinner shows and a reload starts. Picking the current scope returns early with no request.
     */
    final void showFilterMenu(){
        BottomSlidingNewDialog bottomSlidingNewDialog =
                new SlidingMenuFactory(getActivity()).createMemberScopeDialog(directMembersOnly);
        bottomSlidingNewDialog.setOnMenuItemClickListener(new MenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItemBean itemBean, View view, int position) {
                String choice = itemBean.text;
                boolean filterOption = getString(R.string.direct_members).equals(choice);
                if (directMembersOnly == filterOption){
                    return;
                }
                directMembersOnly = filterOption;
                // Set by hand because this reload does not come from a swipe, which would show the
                // spinner itself.
                refreshLayout.setRefreshing(true);
                loadMembers();
            }
        });
        bottomSlidingNewDialog.show(getActivityContext(), "department_member_filter");
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedState) {
        // Inflated without a parent, so the root's layout params are set explicitly before
        // returning.
        View rootView = inflater.inflate(R.layout.department_space_folder_list, null);

        refreshLayout = (CustomRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMembers();
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        loadingView = rootView.findViewById(R.id.loading);
        // Stays visible until the first response, success or failure, hides it.
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        adapter = new SpaceMemberListAdapter(getActivity(), department.getDirector());
        // scrollToPosition is redirected to an offset of 0, so the target item is placed at the
        // top edge rather than just scrolled into view.
        recyclerView.setLayoutManager(new StickyLayoutManager(getActivity(), adapter) {
            @Override
            public void scrollToPosition(int position) {
                super.scrollToPositionWithOffset(position, 0);
            }
        });

        recyclerView.addItemDecoration(new ListDividerItemDecoration(getActivity()));

        adapter.setContactClickListener(new ItemClickListener<Contact>() {
            @Override
            public void onItemClick(View v, Contact item, int position) {
                // Ignores clicks that carry no contact.
                if (item != null) {
                    CybezoRedirector.openContactDetail(getActivity(), item);
                }
            }
        });

        adapter.setSearchClickListener(new ItemClickListener<SearchElement>() {
            @Override
            public void onItemClick(View v, SearchElement item, int position) {
                CybezoRedirector.openDepartmentMemberSearch(getActivity(), department);
            }
        });

        adapter.setTitleClickListener(new ItemClickListener<TitleElement>() {
            @Override
            public void onItemClick(View v, TitleElement item, int position) {
                showFilterMenu();
            }
        });

        recyclerView.setAdapter(adapter);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The first load starts here, so department must already be set by onCreate.
        loadMembers();
        return rootView;
    }

    public void setPageSelected(boolean isSelected) {
        TabLayoutManager.refreshTab(this, isSelected);
    }

    @Override
    protected String getPageName() {
        return DepartmentSpaceMemberListFragment.class.getSimpleName();
    }

    @Override
    public CharSequence getTabTitle() {
        // Example: a totalCount of 12 gives the label followed by " 12"; 0 or less gives the bare
        // label.
        StringBuilder stringBuilder = new StringBuilder(getString(R.string.department_member));
        if (totalCount > 0) {
            stringBuilder.append(" ").append(totalCount);
        }
        return stringBuilder.toString();
    }

    /**
     * Keeps the contacts apart from the displayed items. setContacts only stores them, and nothing
     * changes on screen until rebuildItems calls setItems.
     */
    private static class SpaceMemberListAdapter extends ListDelegationAdapter {

        private Context context;
        private User director;
        private final List<Contact> contacts = new ArrayList<>();
        private DepartmentMemberItemDelegate memberDelegate;
        private UserInfo userInfo;
        private SearchElementDelegate searchDelegate;
        /**
         * Read when a click happens, so assigning it after the delegates are built still takes
         * effect; a null listener makes the click do nothing.
         */
        ItemClickListener<Contact> contactClickListener;
        ItemClickListener<TitleElement> titleClickListener;

        public SpaceMemberListAdapter(Context context, User director) {
            this.context = context;
            this.director = director;
            // Decides in rebuildItems whether the scope title row is shown.
            this.userInfo = SettingProvider.getContact(context);
            setupDelegates();
        }

        private void setupDelegates() {
            memberDelegate = new DepartmentMemberItemDelegate(context,
                    SettingProvider.getContact(context), false, false) {
                @Override
                public void onItemClick(View view, Contact contact, int adapterPosition) {
                    if (contactClickListener != null) {
                        contactClickListener.onItemClick(view, contact, adapterPosition);
                    }
                }
            };
            // The director is given to the member delegate as its current user.
            memberDelegate.setCurrentUser(director);
            searchDelegate = new SearchElementDelegate(context);
            addDelegate(memberDelegate);
            addDelegate(searchDelegate);
            addDelegate(new FooterElementDelegate(context));
            TitleElementDelegate titleDelegate = new TitleElementDelegate(context);
            titleDelegate.setClickListener(new ItemClickListener<TitleElement>() {
                @Override
                public void onItemClick(View v, TitleElement item, int position) {
                    if (titleClickListener != null) {
                        titleClickListener.onItemClick(v, item, position);
                    }
                }
            });
            addDelegate(titleDelegate);
        }

        public void setSearchClickListener(ItemClickListener<SearchElement> listener) {
            // Works only because the constructor has already created searchDelegate in
            // setupDelegates.
            searchDelegate.setOnItemClickListener(listener);
        }

        public void setContacts(List<Contact> contacts) {
            this.contacts.clear();
            // A null or empty input leaves the stored list empty.
            if (contacts != null && !contacts.isEmpty()) {
                this.contacts.addAll(contacts);
            }
        }

        /**
         * Rows are placed in this order: search, then the title if departments are visible, then
         * contacts, then the footer if there are more. Example: direct scope, visible, three
         * contacts and hasMore true give 6 items: search, the "direct members" title, three
         * contacts and the footer. Without department visibility the same input gives 5 items.
         */
        public void rebuildItems(boolean directMembersOnly,boolean hasMore) {
            List items = new ArrayList<>();
            items.add(new SearchElement(context.getString(R.string.search_members)));
            if (userInfo.isDepartmentVisible()) {
                TitleElement titleElement = new TitleElement(context.getString(directMembersOnly?R.string.direct_members:R.string.all_members));
                // The title row also carries the filter action text and a down arrow; its click
                // opens the scope menu through titleClickListener.
                titleElement.actionText = context.getString(R.string.fliter_member);
                titleElement.arrowDirection = TitleElement.ArrowDirection.down;
                items.add(titleElement);
            }
            items.addAll(contacts);
            if (hasMore){
                items.add(new FooterElement(context.getString(R.string.has_more_search_for_all)));
            }
            setItems(items);
        }

        public void setContactClickListener(ItemClickListener<Contact> contactClickListener) {
            this.contactClickListener = contactClickListener;
        }

        public void setTitleClickListener(ItemClickListener<TitleElement> titleClickListener) {
            this.titleClickListener = titleClickListener;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the "department" argument is missing, totalCount stays 0 and department stays null.
        // The later load then needs a department, so callers must supply one.
        department = (Department) getArguments().getSerializable("department");
        if (department != null) {
            totalCount = department.getUser_count();
        }
    }
}
