/*
 * Loads one department's data off the main thread and shows it in an adapter that the subclass
 * makes. createContentView builds the list, creates the adapter and starts the first load, and
 * pull-to-refresh reruns the same loadDepartment. Each load fetches the department's children, its
 * members and its path on an io thread. It then hands back a Runnable that fills the adapter on
 * the main thread, after which both loading indicators are cleared. filterContacts and loadPath
 * run on that background thread and consult the two exclusion hooks that subclasses override.
 */
package com.cybezo.department.organization;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.api.DepartmentApi;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.CustomScheduler;
import com.cybezo.base.framework.select.SelectManager;
import com.cybezo.contacts.business.ContactOperatorHelper;
import com.cybezo.department.adapter.DepartmentChildrenAndMembersAdapter;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.ext.SimpleObserver;
import com.cybezo.model.DataTypes;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.coredata.DepartmentService;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.UserInfo;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.search.common.IColleagueSearchManageView;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.widget.view.PageContainer;
import com.cybezo.zjut.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * One department of the organization, from the "department" argument: its path, its
 * sub-departments and its direct members, loaded from the server. Subclasses make the adapter
 * and may leave out the user and inactive members.
 */
public abstract class DepartmentMemberListFragment extends BaseFragment {
    /**
     * Null until createContentView runs, yet areAllSelected and the load callback both read it.
     */
    protected DepartmentChildrenAndMembersAdapter adapter;
    protected Department department;
    private PageContainer pageContainer;
    private CustomRefreshLayout refreshLayout;

    protected abstract DepartmentChildrenAndMembersAdapter createAdapter();

    /**
     * Consulted once per member inside filterContacts, which runs on the io thread, so an override
     * must not touch views.
     */
    protected boolean shouldExcludeSelf() {
        return false;
    }

    protected boolean shouldExcludeInactive() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment created without arguments fails here with a NullPointerException;
        // loadDepartment and loadPath later depend on this Department being set.
        department = (Department) getArguments().getSerializable("department");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_recyclerview_loading_layout_v2, null);
        pageContainer = (PageContainer) view.findViewById(R.id.page_content);
        refreshLayout = (CustomRefreshLayout) view.findViewById(R.id.refresh_layout);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.addItemDecoration(new ListDividerItemDecoration(inflater.getContext()));
        // Created and attached before the first loadDepartment call, so the result callback always
        // finds an adapter to fill.
        adapter = createAdapter();
        list.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDepartment();
            }
        });
        // The page stays in its loading state until finishLoading runs, whether the load succeeds
        // or fails.
        pageContainer.setIsLoading(true);
        loadDepartment();
        return view;
    }

    /**
     * The search of colleagues is shown by the host activity.
     */
    public IColleagueSearchManageView getSearchManageView() {
        return (IColleagueSearchManageView) getActivity();
    }

    /**
     * True when the department shows members and every one of them is selected.
     */
    public boolean areAllSelected() {
        // Stays false when no row is a Contact, so a department with only sub-departments reports
        // false; with members A (selected) and B (not), the loop returns false at B.
        boolean hasContacts = false;
        for (Object item : adapter.getItems()) {
            if (item instanceof Contact) {
                if (!SelectManager.isSelected(this, item)) {
                    return false;
                }
                hasContacts = true;
            }
        }
        return hasContacts;
    }

    final void loadDepartment() {
        // Captured on the calling thread because the callable below runs on an io thread.
        final Context context = getContext();
        Observable.fromCallable(new Callable<Runnable>() {
            @Override
            public Runnable call() throws Exception {
                // A null result or null children both become an empty list, so the adapter never
                // receives null for the sub-departments.
                Department info = ContactOperatorHelper.fetchDepartment(context, department.getId(), false);
                final List<Department> children = info != null && info.getChildren() != null ? info.getChildren() : new ArrayList<Department>();
                // A failed request throws out of call(), and fromCallable turns that into onError
                // below; a null users list becomes an empty list in filterContacts.
                DataTypes.DepartmentContactsBundle bundle = NetEngine.request(DepartmentApi.getDepartmentMembers(department.getId(), true)).execute();
                final List<Contact> contacts = filterContacts(context, bundle.users);
                final List<Department> path = loadPath(context);
                // Returning a Runnable keeps all fetching inside call(), while the adapter is only
                // touched when the Runnable runs on the main thread.
                return new Runnable() {
                    @Override
                    public void run() {
                        adapter.setDepartmentData(path, children, contacts);
                    }
                };
            }
        }).subscribeOn(Schedulers.io()).observeOn(CustomScheduler.mainThread(this)).subscribe(new SimpleObserver<Runnable>() {
            @Override
            public void onNext(Runnable show) {
                // The data goes into the adapter before the indicators are hidden, so the list is
                // never shown empty between the two steps.
                show.run();
                finishLoading();
            }

            @Override
            public void onError(Throwable throwable) {
                // Indicators are stopped before the error is handled, so the spinner ends even
                // when handleException shows something of its own.
                finishLoading();
                handleException(throwable);
            }
        });
    }

    private void finishLoading() {
        pageContainer.setIsLoading(false);
        refreshLayout.setRefreshing(false);
    }

    private List<Contact> filterContacts(Context context, List<Contact> users) {
        UserInfo me = SettingProvider.getContact(context);
        List<Contact> contacts = new ArrayList<>();
        if (users != null) {
            for (Contact contact : users) {
                // Matches by id; when no current user is stored (me is null), no member is dropped
                // by this check.
                if (shouldExcludeSelf() && me != null && me.id == contact.getId()) {
                    continue;
                }
                if (shouldExcludeInactive() && !contact.is_active()) {
                    continue;
                }
                contacts.add(contact);
            }
        }
        return contacts;
    }

    /**
     * From the top department down to this one, as far as the stored departments reach.
     */
    private List<Department> loadPath(Context context) {
        // Example: for D whose parent is C, whose parent is root R, the path grows [D], then [C,
        // D], then [R, C, D], and the loop stops because R.isRoot() is true. If C is not stored,
        // queryById returns null and the path stays [D].
        List<Department> path = new ArrayList<>();
        DepartmentService service = DepartmentService.getInstance(context);
        Department current = department;
        path.add(current);
        while (!current.isRoot()) {
            current = service.queryById(current.parent_id);
            if (current == null) {
                break;
            }
            // Inserting at index 0 keeps the top department first.
            path.add(0, current);
        }
        return path;
    }
}
