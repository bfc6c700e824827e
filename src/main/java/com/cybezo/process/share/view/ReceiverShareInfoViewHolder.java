/*
 * Holds and toggles the views of the received share screen. The constructor only stores the
 * context and root. initView must run before the binders, the show methods and the open, save and
 * view-source listener setters, because they use the fields it fills. The owner and confirm
 * listener setters look up their views on each call. bindShareInfo shows the content only when
 * there is a link, and showPasswordInput and showLinkDeleted hide it again. The item, password tip
 * and save views are toggled by their own setters on top of that.
 */
package com.cybezo.process.share.view;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.baseutils.FileIconUtils;
import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.zjut.R;

/**
 * The views of the received share screen: the owner and the shared item with its actions, the
 * password prompt, the deleted-link note and the loading state.
 */
public class ReceiverShareInfoViewHolder {
    /**
     * Used only to format the owner line from a string resource.
     */
    private final Context context;
    private final View root;
    /**
     * Every view field is null until initView has run.
     */
    private View loadingView;
    private View contentView;
    private View passwordArea;
    private EditText passwordInput;
    private TextView passwordError;
    private View deletedView;
    private TextView ownerName;
    private ImageView itemIcon;
    private TextView itemName;
    private TextView itemInfo;
    private View passwordTip;
    private View openView;
    private View saveView;
    private View viewSourceView;

    /**
     * Does no view lookups, so call initView next.
     */
    public ReceiverShareInfoViewHolder(Context context, View root) {
        this.context = context;
        this.root = root;
    }

    /**
     * Looks up every field once from the root; the confirm and owner views are not kept here.
     */
    public void initView() {
        loadingView = root.findViewById(R.id.share_loading);
        contentView = root.findViewById(R.id.share_content);
        passwordArea = root.findViewById(R.id.share_password_area);
        passwordInput = (EditText) root.findViewById(R.id.share_password_input);
        passwordError = (TextView) root.findViewById(R.id.share_password_error);
        deletedView = root.findViewById(R.id.share_link_deleted);
        ownerName = (TextView) root.findViewById(R.id.share_owner_name);
        itemIcon = (ImageView) root.findViewById(R.id.share_item_icon);
        itemName = (TextView) root.findViewById(R.id.share_item_name);
        itemInfo = (TextView) root.findViewById(R.id.share_item_info);
        passwordTip = root.findViewById(R.id.share_password_tip);
        openView = root.findViewById(R.id.share_open);
        saveView = root.findViewById(R.id.share_save);
        viewSourceView = root.findViewById(R.id.share_view_source);
    }

    /**
     * Looks the button up on each call, so it works even before initView.
     */
    public void setOnConfirmPasswordClickListener(View.OnClickListener listener) {
        root.findViewById(R.id.share_password_confirm).setOnClickListener(listener);
    }

    public void setOnOpenClickListener(View.OnClickListener listener) {
        openView.setOnClickListener(listener);
    }

    public void setOnSaveClickListener(View.OnClickListener listener) {
        saveView.setOnClickListener(listener);
    }

    public void setOnViewSourceClickListener(View.OnClickListener listener) {
        viewSourceView.setOnClickListener(listener);
    }

    /**
     * Also looked up on each call instead of being kept in a field.
     */
    public void setOnOwnerClickListener(View.OnClickListener listener) {
        root.findViewById(R.id.share_owner).setOnClickListener(listener);
    }

    /**
     * The link's owner; nothing shows without a link.
     */
    public void bindShareInfo(ShareProcess shareProcess) {
        // Hides the prompt first, so a password area shown earlier goes away once the info
        // arrives.
        passwordArea.setVisibility(View.GONE);
        // A null ShareProcess, or one without a link, hides the content and leaves the owner text
        // untouched.
        boolean hasLink = shareProcess != null && shareProcess.share_link != null;
        contentView.setVisibility(hasLink ? View.VISIBLE : View.GONE);
        // With no owner, the owner text keeps whatever it showed before.
        if (hasLink && shareProcess.share_link.owner != null) {
            ownerName.setText(context.getString(R.string.shared_by, shareProcess.share_link.owner.getName()));
        }
    }

    public void bindItemInfo(ShareProcess shareProcess) {
        // Null-safe walk down to the item: a missing ShareProcess, link or item ends here without
        // touching any view.
        BaseItem item = shareProcess == null || shareProcess.share_link == null ? null : shareProcess.share_link.item;
        if (item == null) {
            return;
        }
        itemIcon.setImageResource(ImageLoaderHelper.getFileIconRes(FileIconUtils.getFileType(item)));
        itemName.setText(item.name);
        // Folders get an empty info line; files get their size formatted for display.
        itemInfo.setText(item.isFolder() ? "" : SystemHelper.formatFileSize(item.size));
        // Open and view source are only ever shown here, never hidden; save is set separately by
        // setSaveOutEnabled.
        openView.setVisibility(View.VISIBLE);
        viewSourceView.setVisibility(View.VISIBLE);
    }

    public void setNeedPassword(boolean needPassword) {
        // This is the tip within the content, not the password prompt itself.
        passwordTip.setVisibility(needPassword ? View.VISIBLE : View.GONE);
    }

    public void setSaveOutEnabled(boolean saveOut) {
        saveView.setVisibility(saveOut ? View.VISIBLE : View.GONE);
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * In place of the item: the link is gone.
     */
    public void showLinkDeleted() {
        // Nothing in this class hides the deleted note again once it is shown.
        contentView.setVisibility(View.GONE);
        passwordArea.setVisibility(View.GONE);
        deletedView.setVisibility(View.VISIBLE);
    }

    /**
     * The password prompt, saying that the last password was wrong when it was.
     */
    public void showPasswordInput(boolean wrongPassword) {
        contentView.setVisibility(View.GONE);
        passwordArea.setVisibility(View.VISIBLE);
        // The error line follows the flag each time.
        passwordError.setVisibility(wrongPassword ? View.VISIBLE : View.GONE);
        // The input is cleared only after a wrong password, so text typed into a first prompt
        // stays.
        if (wrongPassword) {
            passwordInput.setText("");
        }
    }

    public String getPassword() {
        // Surrounding spaces are dropped, e.g. " ab1 " gives "ab1"; input of only spaces gives an
        // empty string.
        return passwordInput.getText().toString().trim();
    }
}
