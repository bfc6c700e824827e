/*
 * Collects a review's name and its steps with their reviewers, then sends one of three requests
 * through ReviewOperatorPresenter: a new review for the given files, a resubmission of an existing
 * review, or, in reviewer-editing mode, a new reviewer list for that review. onCreate reads the
 * intent extras and fills in the name and the file list. AddReviewerFragment holds the chosen
 * steps, and submit reads them when the action bar's right-hand button is pressed. The presenter
 * answers through onReviewChanged, which closes the page with RESULT_OK.
 */
package com.cybezo.process.review;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.process.review.ReviewNodeDefinition;
import com.cybezo.model.process.review.ReviewProcess;
import com.cybezo.model.process.review.ReviewSubmitRequest;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.User;
import com.cybezo.process.review.presenter.ReviewOperatorPresenter;
import com.cybezo.process.review.view.IReviewOperatorView;
import com.cybezo.process.review.widget.AddReviewerFragment;
import com.cybezo.zjut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends files ("files") to review: a name and the steps with their reviewers (AddReviewerFragment),
 * then submit. With "review" it submits that review again, or ("edit_reviewers") gives its current
 * step the reviewers chosen here. Closes with RESULT_OK once the server took it.
 */
public class ReviewSubmitActivity extends BaseActionBarActivity implements IReviewOperatorView {
    private ReviewOperatorPresenter presenter;
    private ArrayList<FileItem> files;
    private ReviewProcess review;
    /**
     * True only when changing reviewers; in that mode the name is locked and only the reviewers
     * are sent.
     */
    private boolean editReviewers;
    private EditText nameView;
    private AddReviewerFragment reviewerFragment;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_submit);
        presenter = new ReviewOperatorPresenter(this, this);
        files = (ArrayList<FileItem>) getIntent().getSerializableExtra("files");
        review = (ReviewProcess) getIntent().getSerializableExtra("review");
        editReviewers = getIntent().getBooleanExtra("edit_reviewers", false);
        nameView = (EditText) findViewById(R.id.review_name);
        StringBuilder names = new StringBuilder();
        for (FileItem file : files) {
            // Puts one file name per line: two files give a.doc and b.pdf on separate lines, with
            // no line break before the first.
            names.append(names.length() == 0 ? "" : "\n").append(file.name);
        }
        ((TextView) findViewById(R.id.review_files)).setText(names);
        // An existing review keeps its own name; a new review takes its first file's name by
        // default.
        if (review != null) {
            nameView.setText(review.name);
        } else if (!files.isEmpty()) {
            nameView.setText(files.get(0).name);
        }
        // The name isn't sent when editing reviewers, so it is shown but can't be changed.
        nameView.setEnabled(!editReviewers);
        reviewerFragment = (AddReviewerFragment) getSupportFragmentManager().findFragmentById(R.id.review_reviewers);
        // After the activity is recreated, the fragment manager still holds the fragment with its
        // picks, so a new fragment is made only on the first start.
        if (reviewerFragment == null) {
            reviewerFragment = new AddReviewerFragment();
            // Only a resubmission starts from the review's own steps; new reviews and reviewer
            // edits start with no steps.
            if (review != null && !editReviewers) {
                Bundle arguments = new Bundle();
                arguments.putSerializable("REVIEW_NODE_DEFINITIONS", new ArrayList<>(review.nodes));
                reviewerFragment.setArguments(arguments);
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.review_reviewers, reviewerFragment).commit();
        }
    }

    @Override
    public boolean initActionBar() {
        getActionLayoutManager().setParams(ActionLayoutManager.Params.newBuilder()
                .setTitle(getString(editReviewers ? R.string.edit_visitor : R.string.send_review_title)).setBackVisible(true)
                .setRightText(getString(R.string.submit)).setOnRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submit();
                    }
                }).build());
        return true;
    }

    private void submit() {
        List<ReviewNodeDefinition> nodes = reviewerFragment.getReviewNodeDefinitions();
        // Every mode needs at least one step from the fragment.
        if (nodes.isEmpty()) {
            MessageToast.show(this, getString(R.string.please_select_reviewer));
            return;
        }
        if (editReviewers) {
            ArrayList<Contact> contacts = new ArrayList<>();
            // The reviewers of all steps are flattened, in step order, into one contact list:
            // steps with 2 and 1 reviewers give 3 contacts, and a user in two steps appears twice.
            for (ReviewNodeDefinition node : nodes) {
                for (User user : node.reviewers) {
                    Contact contact = new Contact();
                    contact.id = user.id;
                    contact.name = user.name;
                    contacts.add(contact);
                }
            }
            presenter.updateReviewers(contacts, review.id);
            return;
        }
        // Trimmed first, so a name made only of spaces counts as empty.
        String name = nameView.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            MessageToast.show(this, getString(R.string.please_enter_review_name));
            return;
        }
        ReviewSubmitRequest request = new ReviewSubmitRequest();
        request.name = name;
        request.nodes = nodes;
        request.file_ids = new ArrayList<>();
        for (FileItem file : files) {
            request.file_ids.add(file.id);
        }
        // The same request serves both cases; only a resubmission carries review_id.
        if (review == null) {
            presenter.submitReview(request);
        } else {
            request.review_id = review.id;
            presenter.resubmitReview(request);
        }
    }

    @Override
    public void onReviewChanged() {
        MessageToast.show(this, getString(R.string.review_action_done));
        // RESULT_OK tells the calling page that the server accepted the change.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
