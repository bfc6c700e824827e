/*
 * Lists the external collaborators fetched from the network as one section of the home list,
 * showing at most three rows until the user expands it. loadData requests the collaborating
 * enterprises, saves the list through SettingProvider, and replaces the coactors on the main
 * thread before reporting the load result. getItem and getItemCount share the coactors list and
 * the expanded flag, adding a trailing expand row when there are more than three entries. Tapping
 * a row opens that external space, and swipe-menu actions go to the BookMarkPresenter, whose
 * change callback refreshes the rows.
 */
package com.cybezo.folderlist.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.api.EnterpriseApi;
import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.base.framework.BaseMixedListDataFragment;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.ext.SimpleObserver;
import com.cybezo.FragmentRedirector;
import com.cybezo.folderlist.adapters.element.ExpandElement;
import com.cybezo.folderlist.adapters.element.ExpandElementDelegate;
import com.cybezo.model.DataTypes.CollabEnterpriseBundle;
import com.cybezo.model.DataTypes.ExternalCoactor;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.workbench.bookmark.BookMarkPresenter;
import com.cybezo.workbench.bookmark.view.IBookMarkView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class HomeExternalFragment extends BaseMixedListDataFragment implements IBookMarkView {
    private LayoutInflater layoutInflater;
    final List<ExternalCoactor> coactors = new ArrayList<>();
    /**
     * Toggled by the expand row and read by both getItem and getItemCount; it has no effect while
     * there are three or fewer coactors.
     */
    boolean expanded = false;
    BookMarkPresenter bookMarkPresenter;

    @Override
    protected void registerDelegates(@NonNull List<ListAdapterDelegate> delegates) {
        final Context context = getContext();
        delegates.add(new ExpandElementDelegate(context) {
            @Override
            public void onExpandClick(View view, ExpandElement content, int position) {
                // Flips the collapsed/expanded state and asks the list to recompute its rows from
                // the new count.
                expanded = !expanded;
                notifyDataChanged();
            }
        });
        delegates.add(createItemDelegate());
    }

    @Override
    public Object getItem(int position) {
        // maxSize is the number of coactor rows currently shown; any later position is the expand
        // row. With 5 coactors collapsed, maxSize is 3, so positions 0 to 2 are coactors and
        // position 3 is ExpandElement(false, 5). Expanded, positions 0 to 4 are coactors and
        // position 5 is the expand row.
        final int maxSize = coactors.size() <= 3 ? coactors.size() : (expanded ? coactors.size() : 3);
        return (position < maxSize) ? coactors.get(position) : new ExpandElement(expanded, coactors.size());
    }

    @Override
    public int getItemCount() {
        // Three or fewer coactors need no expand row. With more, the count is the three visible
        // rows plus the expand row (4) when collapsed, and every coactor plus the expand row when
        // expanded.
        if (coactors.size() <= 3) {
            return coactors.size();
        }
        return expanded ? coactors.size() + 1 : 4;
    }

    protected ExternalCoactorItemDelegate createItemDelegate() {
        final ExternalCoactorItemDelegate itemDelegate = new ExternalCoactorItemDelegate(getContext());
        itemDelegate.setOnItemClickListener(new ItemClickListener<ExternalCoactor>() {
            @Override
            public void onItemClick(View view, ExternalCoactor bean, int position) {
                FragmentRedirector.openExternalSpace(HomeExternalFragment.this, bean);
                AnalysisManager.onEvent(getContext(), EventType.Click_FolderMain_External_CollabFolder);
            }
        });

        itemDelegate.setClickListener(new OnSwipeMenuClickListener<ExternalCoactor>() {
            @Override
            public void onSwipeMenuClick(View view, String action, ExternalCoactor bean, int position) {
                // A coactor whose user is set is handled as that user, even if it also has an
                // enterprise; when both are null the action is dropped.
                if (bean.user != null) {
                    bookMarkPresenter.handleMenuAction(bean.user, action);
                } else if (bean.enterprise != null) {
                    bookMarkPresenter.handleMenuAction(bean.enterprise, action);
                }
            }
        });
        return itemDelegate;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutInflater = LayoutInflater.from(getActivity());
        // The presenter is created here, so swipe-menu clicks depend on onCreate having run first.
        bookMarkPresenter = new BookMarkPresenter(this, this);
    }

    @Override
    public void loadData() {
        //网络请求
        NetEngine.request(EnterpriseApi.getCollabEnterprises())
                .toObservable().map(new Function<CollabEnterpriseBundle, List<ExternalCoactor>>() {
            @Override
            public List<ExternalCoactor> apply(CollabEnterpriseBundle coactorBundle) {
                // This local list shadows the coactors field; the field is only changed in onNext
                // on the main thread. Saving happens here, before the switch to the main thread.
                final List<ExternalCoactor> coactors = coactorBundle.getList();
                SettingProvider.saveCollabEnterpriseList(coactors);
                return coactors;
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<List<ExternalCoactor>>() {
                    @Override
                    public void onError(Throwable e) {
                        handleException(e);
                        onLoadFinished(false);
                    }

                    @Override
                    public void onNext(List<ExternalCoactor> o) {
                        // Replaces the old contents instead of appending, so a reload shows no
                        // duplicates.
                        coactors.clear();
                        coactors.addAll(o);
                        onLoadFinished(true);
                    }
                });
    }

    @Override
    public void onBookMarkChanged(IBookMarkBean bean, boolean isBook) {
        notifyDataChanged();
    }
}
