/*
 * Shows the review given by "review_id" as one mixed list of text rows and file rows. The list is
 * rebuilt from the review, files, comments and feeds fields whenever any of them arrives. Three
 * presenters load this data and call back through the view interfaces this activity implements;
 * each callback updates its field and then calls rebuild. When review info arrives, the visibility
 * of the action buttons and the action bar menu are recomputed. A completed action or a successful
 * submit screen calls reload, which fetches everything again.
 */
package com.cybezo.process.review;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.cybezo.CybezoRedirector;
import com.cybezo.SlidingMenuFactory;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.Comment;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Feed;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.process.review.ReviewFileItem;
import com.cybezo.model.process.review.ReviewNodeDefinition;
import com.cybezo.model.process.review.ReviewProcess;
import com.cybezo.model.user.User;
import com.cybezo.process.review.delegate.ReviewFileItemDelegate;
import com.cybezo.process.review.delegate.ReviewProcessDelegate;
import com.cybezo.process.review.delegate.ReviewTextRow;
import com.cybezo.process.review.delegate.ReviewTextRowDelegate;
import com.cybezo.process.review.presenter.ReviewFilePresenter;
import com.cybezo.process.review.presenter.ReviewInfoPresenter;
import com.cybezo.process.review.presenter.ReviewOperatorPresenter;
import com.cybezo.process.review.view.IReviewFileView;
import com.cybezo.process.review.view.IReviewInfoView;
import com.cybezo.process.review.view.IReviewOperatorView;
import com.cybezo.zjut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A review ("review_id"): its state and steps, its files (open at the submitted version; a long
 * press for the original file, the newest version or the submitted versions), comments and
 * feeds. A reviewer of the current step passes, rejects or sends it back to its submitter, with a
 * comment; the submitter edits the step's reviewers or closes it while it is under review, and
 * submits it again once rejected or sent back.
 */
public class ReviewInfoActivity extends BaseActionBarActivity implements IReviewInfoView, IReviewFileView, IReviewOperatorView {
    /**
     * onActivityResult uses this request code to recognise a result coming back from the submit
     * screen.
     */
    private static final int REQUEST_SUBMIT = 41;
    private final ListDelegationAdapter<Object> adapter = new ListDelegationAdapter<>();
    /**
     * These lists are final and only cleared and refilled, so rebuild and startSubmitScreen always
     * read the latest loaded contents.
     */
    private final ArrayList<ReviewFileItem> files = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    private final List<Feed> feeds = new ArrayList<>();
    /**
     * Holds the load-more row from the latest rebuild. The click listener compares rows with ==,
     * so a row object from an older rebuild never starts a load.
     */
    private ReviewTextRow moreFeedsRow;
    private ReviewFileItemDelegate fileDelegate;
    private ReviewInfoPresenter infoPresenter;
    private ReviewFilePresenter filePresenter;
    private ReviewOperatorPresenter operatorPresenter;
    private long reviewId;
    private ReviewProcess review;
    /**
     * Cursor for the next feed page: 0 for the first page, then the last_index the server
     * returned.
     */
    private int feedIndex;
    private boolean feedsHaveMore;
    /**
     * Prevents a second feed request while one is pending. It is cleared by a loaded page or by
     * any exception routed through handleException.
     */
    private boolean feedsLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_info);
        // If the extra is missing the id becomes 0, and that value is then sent to every load
        // call.
        reviewId = getIntent().getLongExtra("review_id", 0);
        infoPresenter = new ReviewInfoPresenter(this, this);
        filePresenter = new ReviewFilePresenter(this, this);
        operatorPresenter = new ReviewOperatorPresenter(this, this);
        fileDelegate = new ReviewFileItemDelegate(this);
        fileDelegate.setOnItemClickListener(new ItemClickListener<ReviewFileItem>() {
            @Override
            public void onItemClick(View view, ReviewFileItem item, int position) {
                // A tap previews the file within the review's context using reviewId. A long press
                // instead opens the file actions menu.
                CybezoRedirector.previewFile(ReviewInfoActivity.this, ReviewFileItemDelegate.toFileItem(item), null, reviewId);
            }
        });
        fileDelegate.setOnItemLongClickListener(new ItemClickListener<ReviewFileItem>() {
            @Override
            public void onItemClick(View view, ReviewFileItem item, int position) {
                showFileActions(item);
            }
        });
        ReviewTextRowDelegate textDelegate = new ReviewTextRowDelegate(this);
        textDelegate.setOnItemClickListener(new ItemClickListener<ReviewTextRow>() {
            @Override
            public void onItemClick(View view, ReviewTextRow row, int position) {
                // Only the current load-more row starts a request, and only when no feed request
                // is pending. Taps on other text rows are ignored.
                if (row == moreFeedsRow && !feedsLoading) {
                    feedsLoading = true;
                    infoPresenter.loadFeeds(reviewId, feedIndex);
                }
            }
        });
        adapter.addDelegate(fileDelegate);
        adapter.addDelegate(textDelegate);
        RecyclerView list = (RecyclerView) findViewById(R.id.review_info_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        findViewById(R.id.review_pass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askComment(R.string.pass_review, new OnCommentEntered() {
                    @Override
                    public void onCommentEntered(String comment) {
                        operatorPresenter.passReview(reviewId, comment);
                    }
                });
            }
        });
        findViewById(R.id.review_reject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askComment(R.string.reject_review, new OnCommentEntered() {
                    @Override
                    public void onCommentEntered(String comment) {
                        operatorPresenter.rejectReview(reviewId, comment);
                    }
                });
            }
        });
        findViewById(R.id.review_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askComment(R.string.send_back_review, new OnCommentEntered() {
                    @Override
                    public void onCommentEntered(String comment) {
                        // The send-back request is addressed to the submitter's id, read from the
                        // loaded review.
                        operatorPresenter.sendBack(reviewId, review.created_by.id, comment);
                    }
                });
            }
        });
        findViewById(R.id.review_resubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSubmitScreen(false);
            }
        });
        reload();
    }

    /**
     * Starts four loads whose callbacks each rebuild the list, so the page fills in as answers
     * arrive. Feeds are cleared and the cursor reset before the first page is requested, so
     * reloaded pages never append to old ones. Files and comments are replaced inside their own
     * callbacks instead.
     */
    private void reload() {
        infoPresenter.loadReviewInfo(reviewId);
        filePresenter.loadFiles(reviewId);
        infoPresenter.loadComments(reviewId);
        feeds.clear();
        feedIndex = 0;
        feedsLoading = true;
        infoPresenter.loadFeeds(reviewId, 0);
    }

    @Override
    public boolean initActionBar() {
        ActionLayoutManager.Params.Builder params = ActionLayoutManager.Params.newBuilder()
                .setTitle(getString(R.string.review_details)).setBackVisible(true);
        // Until review info arrives, review is null and no menu is added. onReviewInfoLoaded calls
        // this method again so the menu can appear once the state is known.
        if (isSubmitter() && "in_review".equals(review.state)) {
            params.setRightText(getString(R.string.more)).setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSubmitterActions();
                }
            });
        }
        getActionLayoutManager().setParams(params.build());
        return true;
    }

    private boolean isSubmitter() {
        // Compares the creator's id with the cached signed-in user. A missing review or creator
        // counts as not the submitter.
        return review != null && review.created_by != null && review.created_by.id == AppDataCache.getUserInfo().id;
    }

    private boolean isCurrentReviewer() {
        // Returns false if the review is missing, its state is not in_review, it has no steps, or
        // current_node is past the last step. For example, current_node 3 with three nodes gives
        // false.
        if (review == null || !"in_review".equals(review.state) || review.nodes == null || review.current_node >= review.nodes.size()) {
            return false;
        }
        for (User reviewer : review.nodes.get(review.current_node).reviewers) {
            if (reviewer.id == AppDataCache.getUserInfo().id) {
                return true;
            }
        }
        return false;
    }

    private void showSubmitterActions() {
        BottomSlidingNewDialog dialog = new SlidingMenuFactory(this).createVisitorReviewDialog();
        dialog.setOnMenuItemClickListener(new MenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItemBean menuItem, View view, int position) {
                if (getString(R.string.edit_visitor).equals(menuItem.text)) {
                    startSubmitScreen(true);
                } else if (getString(R.string.close_review).equals(menuItem.text)) {
                    operatorPresenter.closeReview(review);
                }
            }
        });
        dialog.show(this, "ReviewSubmitterMenu");
    }

    private void showFileActions(final ReviewFileItem item) {
        BottomSlidingNewDialog dialog = new SlidingMenuFactory(this).createFileActionDialog(true, isSubmitter(), false, true);
        dialog.setOnMenuItemClickListener(new MenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItemBean menuItem, View view, int position) {
                // Menu items are matched by their visible text. A text that matches none of the
                // three is ignored.
                if (getString(R.string.view_origin_file).equals(menuItem.text)) {
                    filePresenter.openOriginFile(item.file_version.file_id);
                } else if (getString(R.string.update_to_newest).equals(menuItem.text)) {
                    filePresenter.updateFileVersion(item);
                } else if (getString(R.string.history_version_committed).equals(menuItem.text)) {
                    filePresenter.loadFileHistory(reviewId, item.file_version.file_id);
                }
            }
        });
        dialog.show(this, "ReviewFileMenu");
    }

    /**
     * Submits the review again, or (editReviewers) gives its current step other reviewers.
     */
    private void startSubmitScreen(boolean editReviewers) {
        // Files are converted to plain FileItem objects before being passed. The submit screen's
        // answer comes back through REQUEST_SUBMIT.
        ArrayList<FileItem> fileItems = new ArrayList<>();
        for (ReviewFileItem item : files) {
            fileItems.add(ReviewFileItemDelegate.toFileItem(item));
        }
        Intent intent = new Intent(this, ReviewSubmitActivity.class);
        intent.putExtra("files", fileItems);
        intent.putExtra("review", review);
        intent.putExtra("edit_reviewers", editReviewers);
        startActivityForResult(intent, REQUEST_SUBMIT);
    }

    private interface OnCommentEntered {
        void onCommentEntered(String comment);
    }

    /**
     * Shows a dialog with a free-text input. OK passes the trimmed text, which may be empty, to
     * the callback; Cancel does nothing.
     */
    private void askComment(int title, final OnCommentEntered then) {
        final EditText input = new EditText(this);
        input.setHint(R.string.review_comment_hint);
        new AlertDialog.Builder(this).setTitle(title).setView(input)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        then.onCommentEntered(input.getText().toString().trim());
                    }
                }).show();
    }

    /**
     * Rebuilds the whole row list from scratch in a fixed order. Header rows for the name and
     * state, the submitter and each step appear only once review is loaded. Then come the files,
     * the comments or an empty note, the feeds, and finally an optional load-more row. The third
     * ReviewTextRow argument is true only for the three section titles.
     */
    private void rebuild() {
        List<Object> rows = new ArrayList<>();
        if (review != null) {
            rows.add(new ReviewTextRow(review.name, ReviewProcessDelegate.stateText(this, review.state), false));
            if (review.created_by != null) {
                rows.add(new ReviewTextRow(getString(R.string.review_submitter, review.created_by.getName()), null, false));
            }
            if (review.nodes != null) {
                for (int i = 0; i < review.nodes.size(); i++) {
                    // Steps are numbered from 1. The current-step marker appears only on index
                    // current_node while the state is in_review; for example, current_node 1 marks
                    // step 2.
                    rows.add(new ReviewTextRow(getString(R.string.review_step, i + 1, names(review.nodes.get(i))),
                            i == review.current_node && "in_review".equals(review.state) ? getString(R.string.review_current_step) : null, false));
                }
            }
        }
        rows.add(new ReviewTextRow(getString(R.string.review_files), null, true));
        rows.addAll(files);
        rows.add(new ReviewTextRow(getString(R.string.review_comments), null, true));
        if (comments.isEmpty()) {
            rows.add(new ReviewTextRow(getString(R.string.empty_comment), null, false));
        }
        for (Comment comment : comments) {
            // created_at is divided by 1000, so milliseconds are formatted as seconds. A comment
            // without a user shows only the time.
            rows.add(new ReviewTextRow(comment.content, (comment.user == null ? "" : comment.user.getName() + "  ")
                    + TimeUtils.formatTime(getResources(), comment.created_at / 1000), false));
        }
        rows.add(new ReviewTextRow(getString(R.string.review_feeds), null, true));
        for (Feed feed : feeds) {
            StringBuilder actors = new StringBuilder();
            for (User actor : feed.getActors()) {
                // Names are separated with ", " once anything has been written. For example,
                // actors A and B give "A, B".
                actors.append(actors.length() == 0 ? "" : ", ").append(actor.getName());
            }
            rows.add(new ReviewTextRow(getString(R.string.review_feed, actors, feed.getAction()),
                    TimeUtils.formatTime(getResources(), feed.getTime() / 1000), false));
        }
        // A new row object is created on every rebuild and stored here, which is why only the
        // newest row responds to taps.
        moreFeedsRow = feedsHaveMore ? new ReviewTextRow(getString(R.string.load_more), null, false) : null;
        if (moreFeedsRow != null) {
            rows.add(moreFeedsRow);
        }
        adapter.setItems(rows);
    }

    /**
     * Joins the step's reviewer names the same way as feed actors. A step with no reviewers yields
     * an empty string.
     */
    private static String names(ReviewNodeDefinition node) {
        StringBuilder names = new StringBuilder();
        for (User user : node.reviewers) {
            names.append(names.length() == 0 ? "" : ", ").append(user.getName());
        }
        return names.toString();
    }

    @Override
    public void onReviewInfoLoaded(ReviewProcess review) {
        this.review = review;
        // The pass, reject and send-back buttons share one condition, so they are always shown or
        // hidden together.
        boolean reviewer = isCurrentReviewer();
        findViewById(R.id.review_pass).setVisibility(reviewer ? View.VISIBLE : View.GONE);
        findViewById(R.id.review_reject).setVisibility(reviewer ? View.VISIBLE : View.GONE);
        findViewById(R.id.review_back).setVisibility(reviewer ? View.VISIBLE : View.GONE);
        // Resubmit appears only to the submitter, and only after the review was rejected or sent
        // back.
        boolean again = isSubmitter() && ("rejected".equals(review.state) || "sent_back".equals(review.state));
        findViewById(R.id.review_resubmit).setVisibility(again ? View.VISIBLE : View.GONE);
        // The bar is built again because the submitter menu depends on the newly loaded state.
        initActionBar();
        rebuild();
    }

    @Override
    public void onReviewFeedsLoaded(DataTypes.ReviewInfoFeeds page) {
        // Each page is appended to the feeds. last_index becomes the cursor for the next load-more
        // tap, and has_more decides whether rebuild adds that row.
        feedsLoading = false;
        feeds.addAll(page.feeds);
        feedIndex = page.last_index;
        feedsHaveMore = page.has_more;
        rebuild();
    }

    @Override
    public void handleException(Throwable throwable, Runnable followUp) {
        // Any routed exception clears the flag, even one from another request, so load-more cannot
        // stay locked after a failed feed page.
        feedsLoading = false;
        super.handleException(throwable, followUp);
    }

    @Override
    public void onReviewCommentsLoaded(List<Comment> comments) {
        this.comments.clear();
        this.comments.addAll(comments);
        rebuild();
    }

    @Override
    public void onReviewFilesLoaded(List<ReviewFileItem> files) {
        this.files.clear();
        this.files.addAll(files);
        rebuild();
        // Current versions are requested only after the files are stored, because their result is
        // matched against the files list.
        filePresenter.loadCurrentVersions(files);
    }

    @Override
    public void onCurrentVersionsLoaded(List<DataTypes.FileVersion> versions) {
        for (DataTypes.FileVersion version : versions) {
            for (ReviewFileItem item : files) {
                if (item.file_version.file_id == version.file_id) {
                    // A file is marked outdated when its current version key differs from the
                    // submitted one. Only the delegate's flags change, so notifyDataSetChanged
                    // redraws the rows without rebuilding them.
                    fileDelegate.setOutdated(version.file_id, !version.file_version_key.equals(item.file_version.file_version_key));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFileVersionUpdated(ReviewFileItem item) {
        // The row is marked current and the list rebuilt. The stored files list itself is left as
        // it was.
        fileDelegate.setOutdated(item.file_version.file_id, false);
        rebuild();
    }

    @Override
    public void onFileHistoryLoaded(long fileId, List<DataTypes.FileVersion> versions) {
        // Versions are listed in the order received, numbered from 1. The list items have no click
        // action.
        String[] lines = new String[versions.size()];
        for (int i = 0; i < versions.size(); i++) {
            lines[i] = getString(R.string.review_file_version, i + 1, versions.get(i).name);
        }
        new AlertDialog.Builder(this).setTitle(R.string.history_version_committed).setItems(lines, null)
                .setPositiveButton(R.string.ok, null).show();
    }

    @Override
    public void openOriginFile(FileItem file) {
        // Unlike a tap on a row, this preview passes 0 instead of reviewId.
        CybezoRedirector.previewFile(this, file, null, 0L);
    }

    @Override
    public void onReviewChanged() {
        MessageToast.show(this, getString(R.string.review_action_done));
        // Any completed action reloads the whole page, including feeds from the first page.
        reload();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the submit screen triggers a reload; a cancelled submit leaves
        // the page unchanged.
        if (requestCode == REQUEST_SUBMIT && resultCode == Activity.RESULT_OK) {
            reload();
        }
    }
}
