/*
 * Lets the user pick reviewers for one review, identified by the review ID the activity receives.
 * onCreate reads that ID before the base class sets up, and the search fragment and the
 * selected-list screen both receive it. updateSelectionInfo turns the selection counts into the
 * bottom bar's summary, confirm label and enabled states. Tapping the summary lists the selected
 * items, and Cancel finishes the activity without a result.
 */
package com.cybezo.contacts.addcontact;

import android.os.Bundle;
import android.view.View;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.fragmentstack.FragmentIntent;
import com.cybezo.contacts.addcontact.common.SelectedCalleagueTabLayout;
import com.cybezo.contacts.addcontact.presenter.EditMemberPresenter;
import com.cybezo.model.AppDataCache;
import com.cybezo.search.common.IColleagueSearchManageView;
import com.cybezo.search.contact.ContactSearchParams;
import com.cybezo.search.contact.ContactSearchTabFragment;
import com.cybezo.search.contact.ContactType;
import com.cybezo.zjut.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class ReviewAtSelectActivity extends BaseColleagueSelectActivityV2 implements IColleagueSearchManageView {
    @Override
    public String getPageName() {
        return ReviewAtSelectActivity.class.getSimpleName();
    }

    /**
     * 当前会签ID
     */
    private long reviewId;

    @Override
    protected void updateSelectionInfo(int userCount, int departmentCount, int groupCount) {
        // Any one positive count is enough to enable the summary and the confirm button; with all
        // three at zero, the bar shows the please-select prompt instead.
        boolean hasSelect = userCount > 0 || departmentCount > 0 || groupCount > 0;
        StringBuilder statusBuilder = new StringBuilder(getString(R.string.already_selected));

        if (userCount > 0) {
            statusBuilder.append(String.format(getString(R.string.number_of), userCount))
                    .append(getString(R.string.review_member1));
        }
        // Departments and groups are only counted when they can be selected as well
        if (!isMemberOnly()) {

            if (departmentCount > 0) {
                // The separator "、" goes in only when an earlier part was appended. For example, 2
                // users, 0 departments and 1 group gives the users part, then "、", then the group
                // part, with no separator for the missing departments.
                if (userCount > 0) statusBuilder.append("、");
                statusBuilder.append(String.format(getString(R.string.number_of_department), departmentCount));
            }
            if (groupCount > 0) {
                if (userCount > 0 || departmentCount > 0) statusBuilder.append("、");
                statusBuilder.append(String.format(getString(R.string.number_of_group), groupCount));
            }
        }

        // A new listener is set on every update, so the click always refers to this activity's
        // current selection.
        bottomBar.setOnSelectedInfoClickListener(new SelectedInfoClickListener(this));

        if (hasSelect) {
            bottomBar.setSelectedInfo(statusBuilder.toString());
        } else {
            bottomBar.setSelectedInfo(getString(R.string.please_select_reviewer));
        }
        bottomBar.setSelectedInfoEnabled(hasSelect);
        // The confirm label adds the total of all three counts, even the ones isMemberOnly leaves
        // out of the text. For example, 2 users, 1 department and 0 groups gives the done text
        // plus "(3)"; with nothing selected the label has no number.
        bottomBar.setConfirmText(getString(R.string.done) + (hasSelect ? String.format("(%1$d)", userCount + departmentCount + groupCount) : ""));
        bottomBar.setConfirmEnabled(hasSelect);
    }

    @Override
    public void showSearchFragment(ContactType contactType) {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_bottom_in, R.anim.anim_activity_no_change, R.anim.anim_activity_no_change, R.anim.slide_bottom_out)
                .add(android.R.id.content, ContactSearchTabFragment.newInstance(ContactSearchParams.buildByType(contactType).setSelectable(true).setReviewId(reviewId).setSearchHintText(getString(R.string.search_review_memeber)), selectParams))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean initActionBar() {
        getActionLayoutManager().setParams(ActionLayoutManager.Params.newBuilder()
                .setLeftText(getString(R.string.cancel))
                .setOnLeftClickListener(new CancelClickListener(this))
                .setTitle(getString(R.string.choose_reviewer))
                .build());
        return super.initActionBar();
    }

    @Override
    public void openSelectedList() {
        // departmentVisible is refreshed from the cached user info each time, so the selected list
        // always sees the current setting.
        selectParams.departmentVisible = AppDataCache.getUserInfo().isDepartmentVisible();
        FragmentIntent intent = new FragmentIntent(SelectedCalleagueTabLayout.class)
                .bundle(SelectedCalleagueTabLayout.buildArguments(reviewId, true, selectParams));
        getFragmentStackManager().startFragment(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The ID is read before super.onCreate so it is already set for any base-class setup that
        // runs there; a missing extra leaves it at 0.
        reviewId = getIntent().getLongExtra("review_id", 0);
        super.onCreate(savedInstanceState);
    }

    /**
     * Cancel: leaves the picker without a result.
     */
    private static class CancelClickListener implements View.OnClickListener {
        final ReviewAtSelectActivity activity;

        CancelClickListener(final ReviewAtSelectActivity activity) {
            this.activity = activity;
        }

        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            this.activity.finish();
        }
    }

    private static class SelectedInfoClickListener implements View.OnClickListener {
        final ReviewAtSelectActivity activity;

        SelectedInfoClickListener(final ReviewAtSelectActivity activity) {
            this.activity = activity;
        }

        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            // The summary click shows the current selection, with the empty-reviewer string passed
            // for the case where nothing is selected.
            EditMemberPresenter.showSelectedMembers(this.activity, this.activity.getSelectManager().getSelectedItems(true), this.activity.getString(R.string.empty_reviewer));
        }
    }
}
