/*
 * Builds an AllColleagueSelectListFragment for the root department and hosts it in its child
 * fragment manager. The root comes from ContactOperatorHelper.observeRootDepartments. The
 * ContactSelectParams stored by buildArguments are passed on to that page. If the view is
 * recreated while the child page still exists, no new request is made.
 */
package com.cybezo.contacts.addcontact.common;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.CustomScheduler;
import com.cybezo.contacts.addcontact.ContactSelectParams;
import com.cybezo.contacts.addcontact.colleague.AllColleagueSelectListFragment;
import com.cybezo.contacts.business.ContactOperatorHelper;
import com.cybezo.ext.SimpleObserver;
import com.cybezo.model.department.Department;
import com.cybezo.zjut.R;

/**
 * The first page of a colleague picker: the colleagues of the user's root department, fetched
 * from the server. Its tag is fixed, so opening it again from a department page goes back to it.
 */
public class SelectedCalleagueTabLayout extends BaseFragment {

    /**
     * reviewId: the review the picker picks reviewers for, 0 for none; selectable: the
     * colleagues can be picked.
     */
    public static Bundle buildArguments(long reviewId, boolean selectable, ContactSelectParams params) {
        Bundle bundle = new Bundle();
        bundle.putLong("review_id", reviewId);
        bundle.putBoolean("selectable", selectable);
        bundle.putSerializable("contact_select_params", params);
        return bundle;
    }

    @NonNull
    @Override
    public String getUniqueTag() {
        return SelectedCalleagueTabLayout.class.getName();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        // Inflated with a null parent.
        View view = inflater.inflate(R.layout.fragment_colleague_root, null);
        // A restored child page already sits in colleague_page, so the root is requested only when
        // it is absent.
        if (getChildFragmentManager().findFragmentById(R.id.colleague_page) == null) {
            loadRootDepartment();
        }
        return view;
    }

    private void loadRootDepartment() {
        ContactOperatorHelper.observeRootDepartments(getContext())
                .compose(CustomScheduler.<Department>applySchedulers(this))
                .subscribe(new SimpleObserver<Department>() {
                    @Override
                    public void onNext(Department root) {
                        // The result can arrive after the fragment has gone inactive; it is
                        // dropped then.
                        if (isInactive()) {
                            return;
                        }
                        ContactSelectParams params = (ContactSelectParams) getArguments().getSerializable("contact_select_params");
                        AllColleagueSelectListFragment page = new AllColleagueSelectListFragment();
                        // The third argument of createArguments is false here.
                        page.setArguments(AllColleagueSelectListFragment.createArguments(root, params, false));
                        // commitAllowingStateLoss lets the page be placed even after state was
                        // saved. If that page is lost, the check in createContentView requests the
                        // root again next time.
                        getChildFragmentManager().beginTransaction().replace(R.id.colleague_page, page).commitAllowingStateLoss();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // On error, handleException runs and no child page is added.
                        handleException(throwable);
                    }
                });
    }
}
