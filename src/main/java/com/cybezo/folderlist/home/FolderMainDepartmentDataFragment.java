/*
 * Lists the user's main departments as space rows. A list is first read from the local database in
 * the id order saved by the previous network load, then replaced by a fresh network result. After
 * each delivered list, a second request fetches per-department item counts and writes them back
 * onto the Department objects. dataLoaded drives both the loading placeholder and the choice
 * between onLoadFinished and notifyDataChanged. Swipe-menu actions go to a BookMarkPresenter,
 * which reports back through onBookMarkChanged. All subscriptions are collected in one
 * CompositeDisposable that is cleared in onDestroy.
 */
package com.cybezo.folderlist.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.cybezo.FragmentRedirector;
import com.cybezo.api.DepartmentApi;
import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.base.framework.BaseMixedListDataFragment;
import com.cybezo.base.fragmentstack.FragmentStackContext;
import com.cybezo.department.delegate.DepartmentSpaceItemDelegate;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.ext.SimpleObserver;
import com.cybezo.folderlist.adapters.element.ItemLoadingDelegate;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.coredata.DepartmentService;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.UserInfo;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.workbench.bookmark.BookMarkPresenter;
import com.cybezo.workbench.bookmark.view.IBookMarkView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FolderMainDepartmentDataFragment extends BaseMixedListDataFragment implements IBookMarkView {
    final ArrayList<Department> departments = new ArrayList<>();
    boolean dataLoaded = false;
    BookMarkPresenter presenter;
    /**
     * Department id mapped to its space item count from the last count response; -1 is stored for
     * every department when that response is null.
     */
    final HashMap<Long, Integer> itemCounts = new HashMap<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The first result after loadData resets dataLoaded completes the load through onLoadFinished;
     * any later result, such as the network list arriving after the cached one, only refreshes the
     * list.
     */
    private void updateState(boolean wasLoaded, boolean success) {
        if (!wasLoaded) {
            onLoadFinished(success);
            return;
        }
        notifyDataChanged();
    }

    private void setDepartments(List<Department> departmentList) {
        // Captures dataLoaded before it is set, so updateState learns whether an earlier list was
        // already delivered since the last loadData call.
        boolean isFirstRequest = dataLoaded;
        this.dataLoaded = true;
        departments.clear();
        if (departmentList != null) {
            departments.addAll(departmentList);
        }
        updateState(isFirstRequest, true);
        // Counts are requested only when there are departments; an empty list keeps whatever
        // counts were applied before.
        if (departments.size() > 0)
            loadDepartmentSpaces();
    }

    /**
     * Counts are applied only to departments present in itemCounts, and a missing entry leaves the
     * department's current count unchanged.
     */
    final void applyItemCounts() {
        for (Department department : departments) {
            Integer integer = itemCounts.get(department.getId());
            if (integer != null) {
                department.setDirect_item_count(integer);
            }
        }
        notifyDataChanged();
    }

    @Override
    public void onBookMarkChanged(IBookMarkBean data, boolean hasAction) {
        if (data instanceof Department) {
            // Only Department bookmarks belong to this list; a changed one is redrawn in place if
            // it is still shown.
            int index = indexOfItem(data);
            if (index >= 0) {
                refreshItem(index);
            }
        }
    }


    @Override
    protected void registerDelegates(@NonNull List<ListAdapterDelegate> delegates) {
        Context context = getContext();
        delegates.add(new ItemLoadingDelegate(context));
        delegates.add(createSpaceDelegate());
    }

    @Override
    public Object getItem(int position) {
        // Before any list has been delivered, the single row is a loading placeholder; an index
        // past the list returns null instead of throwing.
        if (departments.size() <= 0 && !dataLoaded)
            return new ItemLoadingDelegate.LoadingElement();
        else {
            try {
                return departments.get(position);
            } catch (Exception e) {
                return null;
            }
        }
    }

    @Override
    public int getItemCount() {
        // For example, three departments with spaceDepartmentStatus -1 give a count of 1; an empty
        // list before loading gives 1 for the placeholder row.
        int count = departments.size();
        UserInfo userInfo = AppDataCache.getUserInfo();
        if (userInfo != null) {
            //空间部门状态为-1时最多只显示一项
            if (userInfo.getSpaceDepartmentStatus() == -1 && count > 1) {
                count = 1;
            }
        }
        return count <= 0 && !dataLoaded ? 1 : count;
    }

    protected void loadDepartmentSpaces() {
        List<Long> ids = new ArrayList<>();
        for (Department department : departments) {
            ids.add(department.getId());
        }
        // applyItemCounts runs from doOnComplete on the main thread, so counts are written only
        // after the response has been stored in onNext. If the request fails, onError handles it
        // and the counts are not applied.
        NetEngine.request(DepartmentApi.getSpaceItemCount(ids)).toObservable().observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
            @Override
            public void run() {
                applyItemCounts();
            }
        }).subscribe(new Observer<DataTypes.SpaceItemCountResponse>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                disposables.add(disposable);
            }

            @Override
            public void onNext(DataTypes.SpaceItemCountResponse spaceItemCountResponse) {
                itemCounts.clear();
                if (spaceItemCountResponse == null) {
                    for (Department department : departments) {
                        itemCounts.put(department.getId(), -1);
                    }
                } else {
                    for (Department department : departments) {
                        long deptId = department.getId();
                        // Each department takes whatever the response returns for its id.
                        itemCounts.put(deptId, spaceItemCountResponse.get(deptId));
                    }
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                handleException(e);
            }
        });
    }

    protected DepartmentSpaceItemDelegate createSpaceDelegate() {
        DepartmentSpaceItemDelegate spaceItemDelegate = new DepartmentSpaceItemDelegate(getContext());
        spaceItemDelegate.setOnItemClickListener(new ItemClickListener<Department>() {
            @Override
            public void onItemClick(View view, Department data, int rawPosition) {
                // Assumes this fragment is also a FragmentStackContext; the click opens that
                // department's space and records the department name for analytics.
                FragmentRedirector.openDepartmentSpace((FragmentStackContext) FolderMainDepartmentDataFragment.this, data);
                AnalysisManager.trackMenuClick(getContext(), data.getName());
            }
        });
        spaceItemDelegate.setMenuClickListener(new OnSwipeMenuClickListener<Department>() {
            @Override
            public void onSwipeMenuClick(View view, String title, Department data, int rawPosition) {
                // The swipe menu title is passed as the action name; presenter is created in
                // onCreate, so it exists by the time a row can be swiped.
                presenter.handleMenuAction(data, title);
            }
        });
        spaceItemDelegate.setRootOnly(true);
        // Child departments are included only when spaceDepartmentStatus is 1; this reads the
        // cached user info without a null check, unlike getItemCount.
        spaceItemDelegate.setIncludeChildren(AppDataCache.getUserInfo().getSpaceDepartmentStatus()==1);
        return spaceItemDelegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new BookMarkPresenter(this, this);
    }

    @Override
    public void onDestroy() {
        // Disposes the department and count requests still in flight, so their callbacks do not
        // run on a destroyed fragment.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void loadData() {
        Observable<List<Department>> cacheObservable = null;
        // The local cache is read only when no list has been delivered yet, so a refresh after a
        // successful load goes straight to the network.
        if (!dataLoaded) {
            cacheObservable = Observable.create(new ObservableOnSubscribe<List<Department>>() {
                @Override
                public void subscribe(ObservableEmitter<List<Department>> e) {
                    List<Long> folderMainDepartments = SettingProvider.getFolderMainDepartmentIds();
                    if (folderMainDepartments != null && !folderMainDepartments.isEmpty()) {
                        Long[] ids = new Long[folderMainDepartments.size()];
                        folderMainDepartments.toArray(ids);
                        List<Department> result = DepartmentService.getInstance(getActivity()).queryById(ids);
                        if (result != null) {
                            List<Department> data = new ArrayList<>();
                            // The nested loops put the database rows back into the saved id order;
                            // ids with no row are skipped. Nothing is emitted if no ids were saved
                            // or the query returns null, but the observable still completes so
                            // that concat moves on to the network.
                            for (Long id : ids) {
                                for (Department department : result) {
                                    if (id.longValue() == department.getId()) {
                                        data.add(department);
                                    }
                                }
                            }
                            e.onNext(data);
                        }
                    }
                    e.onComplete();
                }
            }).subscribeOn(Schedulers.io());
        }

        // Reset before subscribing, so the first list delivered by either source takes the
        // onLoadFinished path in updateState.
        dataLoaded = false;

        Observable<List<Department>> netObservable = NetEngine.request(DepartmentApi.getUserDepartments()).toObservable().map(new Function<DataTypes.UserDepartmentsResponse, List<Department>>() {
            @Override
            public List<Department> apply(DataTypes.UserDepartmentsResponse departmentsResponse) {
                // Overwrites the stored departments and saves their ids in response order; the
                // next cache read uses that order.
                DepartmentService.getInstance(getContext()).replace(departmentsResponse.departments);
                List<Long> ids = new ArrayList<>();
                for (Department department : departmentsResponse.departments) {
                    ids.add(department.getId());
                }
                SettingProvider.saveFolderMainDepartmentIds(ids);
                return departmentsResponse.departments;
            }
        });

        (cacheObservable != null ? Observable.concat(cacheObservable, netObservable) : netObservable).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        disposables.add(disposable);
                    }
                })
                .subscribe(new SimpleObserver<List<Department>>() {
                    @Override
                    public void onError(Throwable e) {
                        FolderMainDepartmentDataFragment.this.handleException(e);
                        // Passes the current dataLoaded value: if the cached list already arrived,
                        // a failed network request only refreshes the list; otherwise the load
                        // ends as failed.
                        updateState(dataLoaded, false);
                    }

                    @Override
                    public void onNext(List<Department> departmentList) {
                        setDepartments(departmentList);
                    }
                });
    }

}
