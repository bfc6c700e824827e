/*
 * Loads one file's comments through FileCommentPresenter and lists them, while PageContainer shows
 * loading and then the list or its empty page. The presenter reports back through showCommentItem,
 * and that call stores the FileItem. Until it has run, the @ button, the send button and the name
 * link all do nothing. Tapping a comment asks to delete it when the current contact wrote it, and
 * otherwise makes it the reply target. After a successful send, the input, the mentions and the
 * reply target are reset and the whole list is loaded again.
 */
package com.cybezo.comments.file;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.base.common.Blankpage;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.base.framework.EmptyableListDelegationAdapter;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.model.Comment;
import com.cybezo.model.DataTypes;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.user.User;
import com.cybezo.widget.view.PageContainer;
import com.cybezo.zjut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of a file (the "item_id" extra): read them, answer one by tapping it, delete one's
 * own, write a new one that names members (@), and, when opened from a message
 * ("from_message"), go to the file's folder from its name.
 */
public class FileCommentActivity extends BaseActionBarActivity implements IFileCommentView {
    @ViewBind(id = R.id.comment_item_name)
    TextView itemName;
    @ViewBind(id = R.id.page_content)
    PageContainer pageContainer;
    @ViewBind(id = R.id.list)
    RecyclerView recyclerView;
    @ViewBind(id = R.id.comment_input)
    EditText input;
    @ViewBind(id = R.id.comment_at)
    View atButton;
    @ViewBind(id = R.id.comment_send)
    View sendButton;

    private FileCommentPresenter presenter;
    private final EmptyableListDelegationAdapter<Comment> adapter = new EmptyableListDelegationAdapter<>();
    private final List<String> mentions = new ArrayList<>();
    private long itemId;
    /**
     * Stays null until showCommentItem runs on the UI thread. Each listener that needs the file
     * checks it first.
     */
    private FileItem fileItem;
    /**
     * Id of the comment being answered, or 0 for a new comment. A tap on another person's comment
     * sets it, and a later tap replaces it.
     */
    private long replyTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_comment);
        ViewBinder.bind(this);
        // If the extra is missing, the id defaults to 0.
        itemId = getIntent().getLongExtra("item_id", 0);
        presenter = new FileCommentPresenter(this, this);
        // Only a page opened from a message makes the file name a link to its folder.
        if (getIntent().getBooleanExtra("from_message", false)) {
            itemName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fileItem != null) {
                        presenter.gotoItemFolder(fileItem);
                    }
                }
            });
        }
        CommentDelegate delegate = new CommentDelegate();
        delegate.setOnItemClickListener(new ItemClickListener<Comment>() {
            @Override
            public void onItemClick(View view, Comment comment, int position) {
                // Authorship is decided by comparing the author id with the id of the contact
                // stored in SettingProvider. A comment whose user is null does nothing on tap.
                if (comment.user != null && comment.user.getId() == SettingProvider.getContact(getContext()).getId()) {
                    presenter.confirmDeleteComment(comment);
                } else if (comment.user != null) {
                    replyTo = comment.id;
                    // The hint names the person being answered. onCommentCreated puts back the
                    // plain hint.
                    input.setHint(getString(R.string.reply_to_someone, comment.user.getName()));
                }
            }
        });
        adapter.addDelegate(delegate);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ListDividerItemDecoration(this));
        recyclerView.setAdapter(adapter);
        pageContainer.setEmptyPage(Blankpage.create(this, getString(R.string.no_comments)));
        pageContainer.bindAdapter(adapter);
        // Stays loading until the presenter calls showCommentItem.
        pageContainer.setIsLoading(true);
        atButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fileItem != null) {
                    presenter.showMemberEditor(FileCommentActivity.this, fileItem);
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                // The text is trimmed first, so empty or whitespace-only input is never sent.
                if (fileItem != null && !text.isEmpty()) {
                    // The mention tokens are comma-joined, for example ["user_5", "user_9"] gives
                    // "user_5,user_9", and no mentions gives "". replyTo is 0 unless a comment was
                    // tapped.
                    presenter.sendComment(fileItem, text, TextUtils.join(",", mentions), replyTo);
                }
            }
        });
        presenter.loadCommentItem(itemId, 0);
    }

    @Override
    public boolean initActionBar() {
        getActionLayoutManager().setParams(ActionLayoutManager.Params.newBuilder().setTitle(getString(R.string.file_comments)).build());
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to the presenter, whatever its request code.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showCommentItem(final FileItem fileItem, final DataTypes.CommentItemBundle itemBundle) {
        // The fields and views are only touched inside runOnUiThread, because this callback can
        // come from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FileCommentActivity.this.fileItem = fileItem;
                itemName.setText(fileItem.getName());
                pageContainer.setIsLoading(false);
                // Replaces the whole list each time; nothing is merged with the old items.
                adapter.setItems(itemBundle.comments);
            }
        });
    }

    @Override
    public void showMembers(List<User> members) {
        // Each member adds "@Name " to the input and a token, for example id 42 gives "user_42".
        // Picking the same member twice adds both the text and the token twice.
        for (User member : members) {
            input.append("@" + member.getName() + " ");
            mentions.add("user_" + member.getId());
        }
    }

    @Override
    public void onErrorConfirmed() {
        // Confirming an error closes the page.
        finish();
    }

    @Override
    public void onCommentCreated(DataTypes.CreateCommentResponse response) {
        // Clears the state for the next comment and then reloads the whole list, instead of
        // inserting the created comment from the response.
        input.setText(null);
        input.setHint(R.string.write_comment);
        mentions.clear();
        replyTo = 0;
        presenter.loadCommentItem(itemId, 0);
    }

    @Override
    public void onCommentDeleted(final Comment comment) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removes the row locally only; no reload follows.
                adapter.removeItem(comment);
            }
        });
    }

    /**
     * A comment: its author, when, and what it says.
     */
    private class CommentDelegate extends ListAdapterDelegate<Comment> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            return new CommentHolder(LayoutInflater.from(FileCommentActivity.this).inflate(R.layout.comment_item, parent, false));
        }

        @Override
        protected void onBindViewHolder(@NonNull Comment comment, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
            CommentHolder commentHolder = (CommentHolder) holder;
            // A comment without a user shows a blank name.
            commentHolder.user.setText(comment.user != null ? comment.user.getName() : null);
            commentHolder.time.setText(TimeUtils.formatTime(getResources(), comment.created_at));
            commentHolder.content.setText(comment.content);
        }
    }

    static class CommentHolder extends RecyclerView.ViewHolder {
        @ViewBind(id = R.id.comment_user)
        TextView user;
        @ViewBind(id = R.id.comment_time)
        TextView time;
        @ViewBind(id = R.id.comment_content)
        TextView content;

        CommentHolder(View itemView) {
            super(itemView);
            // Fills the annotated fields from the row view.
            ViewBinder.bind(this, itemView);
        }
    }
}
