/*
 * Shows one approval, loaded by the id in the "approval_id" extra: its kind and submitter, its
 * state with the reviewers, and below them a mixed list with a files section and a comments
 * section, both fed by one shared repository. loadApproval asks the repository's info model for
 * the approval; each success refreshes the header and the action bar, but the list is set up only
 * on the first success. The action bar offers a close menu only to the approval's submitter while
 * its state is "in_review", and a successful close loads the approval again.
 */
package com.cybezo.process.approval;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cybezo.SlidingMenuFactory;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.process.approval.ApprovalProcess;
import com.cybezo.model.user.User;
import com.cybezo.net.NetworkException;
import com.cybezo.process.approval.model.ApprovalModelRepository;
import com.cybezo.process.approval.model.ICallback;
import com.cybezo.process.approval.view.ApprovalCommentView;
import com.cybezo.process.approval.view.DownloadApprovalView;
import com.cybezo.process.approval.view.IApprovalInfoView;
import com.cybezo.process.review.delegate.ReviewProcessDelegate;
import com.cybezo.widget.mixedlist.FragmentMixedManager;
import com.cybezo.widget.mixedlist.MixedRecyclerView;
import com.cybezo.zjut.R;

/**
 * An approval (behaviour review) of a move, copy, share or download ("approval_id"): what is asked
 * and by whom, its state and reviewers, the files it is about (a folder opens, a file previews,
 * under the approval) with the source and target folders of a move or copy, and its comments. The
 * submitter closes it while it is under review.
 */
public class ApprovalInfoActivity extends BaseActionBarActivity implements IApprovalInfoView {
    private ApprovalModelRepository repository;
    private long approvalId;
    private ApprovalProcess approval;
    private MixedRecyclerView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_info);
        // Without the extra the id is 0, and that is the id then requested.
        approvalId = getIntent().getLongExtra("approval_id", 0);
        repository = new ApprovalModelRepository(this, this, approvalId);
        list = (MixedRecyclerView) findViewById(R.id.approval_list);
        loadApproval();
    }

    private void loadApproval() {
        showLoading();
        repository.getInfoModel().loadApprovalInfo(approvalId, new ICallback<DataTypes.ApprovalInfoResponse>() {
            @Override
            public void onSuccess(DataTypes.ApprovalInfoResponse data) {
                hideLoading();
                // Read before showApprovalInfo stores the new approval, so that it tells the first
                // load from reloads such as the one after closing; the files and comments sections
                // are therefore added to the list only once.
                boolean first = approval == null;
                showApprovalInfo(data.review);
                showApprovalProcess(data.review);
                if (first) {
                    FragmentMixedManager manager = new FragmentMixedManager(getSupportFragmentManager());
                    manager.add(new DownloadApprovalView(ApprovalInfoActivity.this, repository), "files");
                    manager.add(new ApprovalCommentView(ApprovalInfoActivity.this, repository), "comments");
                    list.setup(manager);
                    list.reload();
                }
            }

            @Override
            public void onFailed(NetworkException exception) {
                hideLoading();
                // On failure the loading view is hidden and the exception goes to handleException;
                // no retry is made here.
                handleException(exception);
            }
        });
    }

    @Override
    public boolean initActionBar() {
        ActionLayoutManager.Params.Builder params = ActionLayoutManager.Params.newBuilder()
                .setTitle(getString(R.string.behavior_review_message)).setBackVisible(true);
        // The right-hand More button appears only when all of these hold: an approval has loaded,
        // its state is exactly "in_review", it has a creator, and the creator's id equals the id
        // of the cached user info; before the first load it is never shown.
        if (approval != null && "in_review".equals(approval.state) && approval.created_by != null
                && approval.created_by.id == AppDataCache.getUserInfo().id) {
            params.setRightText(getString(R.string.more)).setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCloseMenu();
                }
            });
        }
        getActionLayoutManager().setParams(params.build());
        return true;
    }

    private void showCloseMenu() {
        BottomSlidingNewDialog dialog = new SlidingMenuFactory(this).createCloseBehaviorReviewDialog();
        dialog.setOnMenuItemClickListener(new MenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItemBean menuItem, View view, int position) {
                // Whichever menu item is picked, the close request is sent; on success a toast is
                // shown and loadApproval runs again, refreshing the state text and, through
                // showApprovalInfo, the action bar.
                repository.getInfoModel().closeApproval(approvalId, new ICallback<DataTypes.SimpleResponse>() {
                    @Override
                    public void onSuccess(DataTypes.SimpleResponse data) {
                        MessageToast.show(ApprovalInfoActivity.this, getString(R.string.behavior_review_closed));
                        loadApproval();
                    }

                    @Override
                    public void onFailed(NetworkException exception) {
                        handleException(exception);
                    }
                });
            }
        });
        dialog.show(this, "CloseApprovalMenu");
    }

    @Override
    public void showApprovalInfo(ApprovalProcess data) {
        approval = data;
        ((TextView) findViewById(R.id.approval_title)).setText(kindText(data.behavior_type));
        // A missing creation time or creator leaves that part of the submitter text empty instead
        // of failing.
        String time = data.created_at == null ? "" : TimeUtils.formatTime(getResources(), data.created_at / 1000);
        ((TextView) findViewById(R.id.approval_submitter)).setText(getString(R.string.approval_submitted_by,
                data.created_by == null ? "" : data.created_by.getName(), time));
        // Rebuilt here because whether the More button shows depends on the approval just stored.
        initActionBar();
    }

    @Override
    public void showApprovalProcess(ApprovalProcess data) {
        StringBuilder reviewers = new StringBuilder();
        if (data.reviewers != null) {
            for (User reviewer : data.reviewers) {
                // Puts ", " before every name but the first, so reviewers A and B give "A, B";
                // with no reviewers the text is empty.
                reviewers.append(reviewers.length() == 0 ? "" : ", ").append(reviewer.getName());
            }
        }
        ((TextView) findViewById(R.id.approval_state)).setText(getString(R.string.approval_state,
                ReviewProcessDelegate.stateText(this, data.state), reviewers));
    }

    private String kindText(int behaviorType) {
        // Types 1, 2 and 3 give move, copy and share; any other value, 0 included, is shown as
        // download.
        switch (behaviorType) {
            case 1:
                return getString(R.string.approval_kind_move);
            case 2:
                return getString(R.string.approval_kind_copy);
            case 3:
                return getString(R.string.approval_kind_share);
            default:
                return getString(R.string.approval_kind_download);
        }
    }

    @Override
    public void showLoading() {
        findViewById(R.id.approval_loading).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        findViewById(R.id.approval_loading).setVisibility(View.GONE);
    }
}
