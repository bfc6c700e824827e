package com.cybezo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.collab.CollaberDetailActivity;
import com.cybezo.collab.CollaberRoleSelectActivity;
import com.cybezo.collab.invite.InviteInsideCollabActivity;
import com.cybezo.collab.invite.InviteOutsideCollabActivity;
import com.cybezo.comments.file.FileCommentActivity;
import com.cybezo.contacts.addcontact.ContactSelectParams;
import com.cybezo.contacts.addcontact.presenter.EditMemberPresenter;
import com.cybezo.contacts.admin.ContactManagerDetail;
import com.cybezo.department.space.DepartmentMemberSearchActivity;
import com.cybezo.folderlist.browser.NoPermissionFolderBrowserActivity;
import com.cybezo.folderlist.folderpage.feed.ItemFeedListFragment;
import com.cybezo.folderlist.folderpage.folderdetail.FolderCollaberSearchTabFragment;
import com.cybezo.folderlist.item.ItemLabelActivity;
import com.cybezo.folderlist.recentlist.RecentListFragment;
import com.cybezo.folderlist.item.ItemPropertyActivity;
import com.cybezo.folderlist.item.RenameActivity;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.folderselect.file.SelectedFileListActivity;
import com.cybezo.login.UserLoginActivity;
import com.cybezo.model.collabrole.CollaberRole;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.model.user.Collaber;
import com.cybezo.model.user.User;
import com.cybezo.preview.PreviewBrowserActivity;
import com.cybezo.preview.exportfile.FileDownloadActivity;
import com.cybezo.process.approval.ApprovalInfoActivity;
import com.cybezo.process.collection.CollectionEditActivity;
import com.cybezo.process.collection.CollectionListActivity;
import com.cybezo.process.review.ReviewInfoActivity;
import com.cybezo.process.share.ReceiverShareInfoActivity;
import com.cybezo.search.SearchActivity;
import com.cybezo.search.file.FileSearchTabFragment;
import com.cybezo.search.message.MessageSearchTabFragment;
import com.cybezo.security.lock.LockAutoTimeChooseActivity;
import com.cybezo.security.lock.LockPasswordActivity;
import com.cybezo.security.lock.LockSettingActivity;
import com.cybezo.security.realname.RealNameVerifyFragment;
import com.cybezo.transfer.TransferActivity;

import java.util.ArrayList;

/**
 * Starts the app's screens.
 */
public class CybezoRedirector {

    public static void toLogin(Context context) {
        start(context, new Intent(context, UserLoginActivity.class));
    }

    public static void toMain(Context context, Bundle extras) {
        Intent intent = new Intent(context, MainActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A collaborator's details, where its role is changed and it is removed or leaves; the
     * page gets RESULT_OK when something changed (request 13).
     */
    public static void gotoCollaberDetail(BasePageInterface page, Collaber collaber, Collaber currentCollaber, BaseItem item, boolean isOutside) {
        Intent intent = new Intent(page.getContext(), CollaberDetailActivity.class);
        intent.putExtra("collaber_info", collaber);
        intent.putExtra("collaber_current", currentCollaber);
        intent.putExtra("ItemInfo", item);
        intent.putExtra("is_outside", isOutside);
        page.startActivityForResult(intent, 13);
    }

    /**
     * Invites someone outside the enterprise to the folder; the page gets RESULT_OK once an
     * invitation is sent (request 12).
     */
    public static void gotoOwnerCollaberPage(BasePageInterface page, FolderItem folder, Collaber currentCollaber) {
        Intent intent = new Intent(page.getContext(), InviteOutsideCollabActivity.class);
        intent.putExtra("ItemInfo", folder);
        intent.putExtra("collaber_current", currentCollaber);
        page.startActivityForResult(intent, 12);
    }

    /**
     * Gives the collaborator of the item another role; the role comes back under
     * "collaber_roles" (request 15).
     */
    public static void toCollaberRoleSelect(Activity activity, Collaber collaber, BaseItem item, Collaber currentCollaber, boolean isOutside) {
        Intent intent = new Intent(activity, CollaberRoleSelectActivity.class);
        intent.putExtra("collaber_roles", collaber.final_role);
        intent.putExtra("collaber_info", collaber);
        intent.putExtra("ItemInfo", item);
        intent.putExtra("collaber_current", currentCollaber);
        intent.putExtra("is_outside", isOutside);
        activity.startActivityForResult(intent, 15);
    }

    /**
     * Picks the role of a collaborator to invite; the role comes back under "collaber_roles"
     * (request 16).
     */
    public static void openCollaberRoleSelect(Fragment fragment, CollaberRole role, Collaber currentCollaber, boolean isOutside) {
        Intent intent = new Intent(fragment.getContext(), CollaberRoleSelectActivity.class);
        intent.putExtra("collaber_roles", role.name());
        intent.putExtra("collaber_current", currentCollaber);
        intent.putExtra("is_outside", isOutside);
        fragment.startActivityForResult(intent, 16);
    }

    /**
     * A person's details; an admin of the person's enterprise can take the person out of it there.
     */
    public static void openContactDetail(Context context, User user) {
        Intent intent = new Intent(context, ContactManagerDetail.class);
        intent.putExtra("contact", user);
        start(context, intent);
    }

    /**
     * The comments of the file of that id; fromMessage when opened from a comment message, which
     * lets the file's name lead to its folder.
     */
    public static void gotoComment(Context context, long itemId, boolean fromMessage) {
        Intent intent = new Intent(context, FileCommentActivity.class);
        start(context, intent.putExtra("item_id", itemId).putExtra("from_message", fromMessage));
    }

    /**
     * The message search: all messages, and first a tab of the messages of the type unless it is
     * all.
     */
    public static void gotoMessageSearch(BasePageInterface page, MessageType type) {
        Bundle arguments = new Bundle();
        arguments.putString("messageType", type.name());
        startSearch(page.getContext(), MessageSearchTabFragment.class, arguments);
    }

    /**
     * The file search: all folders, and first the folder of the location (a SpaceLocation) when
     * there is one.
     */
    public static void openSearch(BasePageInterface page, SpaceLocation spaceLocation) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("spaceLocation", spaceLocation);
        startSearch(page.getContext(), FileSearchTabFragment.class, arguments);
    }

    private static void startSearch(Context context, Class<? extends Fragment> page, Bundle arguments) {
        start(context, new Intent(context, SearchActivity.class).putExtra("page", page.getName()).putExtra("arguments", arguments));
    }

    // Screens of the folder pickers and the department space.

    /**
     * The list of picked files, where some can be taken out; its result comes back to the
     * activity under request 500 with "selected_files".
     */
    public static void openSelectedFileList(Activity activity, ArrayList<BaseItem> selectedItems) {
        Intent intent = new Intent(activity, SelectedFileListActivity.class);
        intent.putExtra("selected_files", selectedItems);
        activity.startActivityForResult(intent, 500);
    }

    public static void openDepartmentMemberSearch(Activity activity, Department department) {
        Intent intent = new Intent(activity, DepartmentMemberSearchActivity.class);
        intent.putExtra("department", department);
        start(activity, intent);
    }

    /**
     * The preview of a file, paging through list when one is given; else, for a picture whose
     * folder is cached (loadOffline), through the cached pictures of its folder in the space
     * dbType. Opened from the offline files when dbType is the offline space's.
     */
    public static void previewFile(Activity activity, FileItem item, boolean loadOffline, ArrayList<FileItem> list, String dbType) {
        Intent intent = new Intent(activity, PreviewBrowserActivity.class);
        intent.putExtra("item", item);
        intent.putExtra("loadOffline", loadOffline);
        intent.putExtra("items", list);
        intent.putExtra("dbType", dbType);
        start(activity, intent);
    }

    /**
     * The preview of the file, titled with the version chosen in its version list.
     */
    public static void previewHistoryVersion(Activity activity, FileItem item, String versionNumber) {
        Intent intent = new Intent(activity, PreviewBrowserActivity.class);
        intent.putExtra("item", item);
        intent.putExtra("versionNumber", versionNumber);
        start(activity, intent);
    }

    /**
     * Downloads the picture and puts it into the photo album.
     */
    public static void saveToPhoto(Activity activity, BaseItem item) {
        Intent intent = new Intent(activity, FileDownloadActivity.class);
        intent.putExtra("ItemInfo", item);
        intent.putExtra("saveToPhoto", true);
        start(activity, intent);
    }

    public static void toAutoLockSetting(Activity activity) {
        start(activity, new Intent(activity, LockAutoTimeChooseActivity.class));
    }

    public static void toCreateLockPassword(Activity activity) {
        start(activity, new Intent(activity, LockPasswordActivity.class));
    }

    /**
     * From an activity, its result comes back under request code 31.
     */
    public static void toChangeLockPassword(Context context) {
        Intent intent = new Intent(context, LockPasswordActivity.class);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 31);
        } else {
            start(context, intent);
        }
    }

    /**
     * The sign-in screen, signing in at once with the token of a third-party sign-in
     * ("third_login_response", a DataTypes.AutoLoginResponse).
     */
    public static void toThirdPartyLogin(Context context, Bundle data) {
        Intent intent = new Intent(context, UserLoginActivity.class);
        intent.putExtras(data);
        start(context, intent);
    }

    /**
     * Back to the sign-in screen that is open already, closing the screens above it.
     */
    public static void backToLogin(Context context) {
        Intent intent = new Intent(context, UserLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        start(context, intent);
    }

    /**
     * Where the launcher goes when nothing else takes its intent: the main screen, with the
     * intent's extras.
     */
    public static void redirect(BasePageInterface page, Intent intent) {
        toMain(page.getContext(), intent.getExtras());
    }

    /**
     * A received share link, given by its message or by its unique name.
     */
    public static void openShareInfo(Context context, Message message, String uniqueName) {
        Intent intent = new Intent(context, ReceiverShareInfoActivity.class);
        intent.putExtra("message", message);
        intent.putExtra("unique_name", uniqueName);
        start(context, intent);
    }

    public static void openReview(Context context, long reviewId) {
        Intent intent = new Intent(context, ReviewInfoActivity.class);
        intent.putExtra("review_id", reviewId);
        start(context, intent);
    }

    /**
     * An approval (behaviour review) of a move, copy, share or download.
     */
    public static void openApproval(Context context, long approvalId) {
        Intent intent = new Intent(context, ApprovalInfoActivity.class);
        intent.putExtra("approval_id", approvalId);
        start(context, intent);
    }

    // The folder list's screens.

    /**
     * Renaming answers to the page with request code 38 and the renamed item ("ItemInfo").
     */
    public static void gotoRename(BasePageInterface page, BaseItem item) {
        page.startActivityForResult(new Intent(page.getContext(), RenameActivity.class).putExtra("ItemInfo", item), 38);
    }

    /**
     * Editing labels answers to the page with request code 32 and the item ("ItemInfo").
     */
    public static void gotoItemLabel(BasePageInterface page, BaseItem item) {
        page.startActivityForResult(new Intent(page.getContext(), ItemLabelActivity.class).putExtra("ItemInfo", item), 32);
    }

    public static void gotoItemProperty(Activity activity, BaseItem item) {
        activity.startActivity(new Intent(activity, ItemPropertyActivity.class).putExtra("ItemInfo", item));
    }

    // Joined at integration: the folder browser, previews under a review, feeds, collaborators and
    // the recently used files.

    /**
     * The place in the folder browser: its folder on the tab defaultTab (a FolderDetailFragment.TAG
     * name; empty for the files), or the space it names.
     */
    public static void openSpaceLocation(Context context, SpaceLocation location, String defaultTab) {
        Intent intent = new Intent(context, NoPermissionFolderBrowserActivity.class);
        intent.putExtra("spaceLocation", location);
        intent.putExtra("folder_detail_default_type", defaultTab);
        start(context, intent);
    }

    /**
     * A folder the user may have no permission on, browsed by a reviewer of the review (or
     * approval) reviewId.
     */
    public static void openFolder(Context context, SpaceLocation location, long reviewId) {
        Intent intent = new Intent(context, NoPermissionFolderBrowserActivity.class);
        intent.putExtra("spaceLocation", location);
        intent.putExtra("review_id", reviewId);
        start(context, intent);
    }

    /**
     * The preview of a file of the review (or approval) reviewId, which lets its reviewers see it.
     */
    public static void previewFile(Context context, FileItem item, ArrayList<FileItem> list, long reviewId) {
        Intent intent = new Intent(context, PreviewBrowserActivity.class);
        intent.putExtra("item", item);
        intent.putExtra("items", list);
        intent.putExtra("review_id", reviewId);
        start(context, intent);
    }

    /**
     * The feeds of the item; fromPreview when asked from its preview, to which opening the file
     * goes back.
     */
    public static void openItemFeeds(Activity activity, BaseItem item, boolean fromPreview) {
        startSearch(activity, ItemFeedListFragment.class, ItemFeedListFragment.createArguments(item, fromPreview));
    }

    /**
     * The folder's collaborators, searched by name.
     */
    public static void gotoCollaberList(Activity activity, FolderItem folder, Collaber currentCollaber) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("ItemInfo", folder);
        arguments.putSerializable("collaber_current", currentCollaber);
        startSearch(activity, FolderCollaberSearchTabFragment.class, arguments);
    }

    /**
     * Invites colleagues to the folder through the colleague picker; the page gets RESULT_OK once
     * an invitation is sent (request 14).
     */
    public static void gotoMemberCollaberPage(BasePageInterface page, FolderItem folder, Collaber self) {
        Intent intent = new Intent(page.getContext(), InviteInsideCollabActivity.class);
        intent.putExtra("ItemInfo", folder);
        intent.putExtra(EditMemberPresenter.EXTRA_SELECT_PARAMS, ContactSelectParams.builder().excludeSelf(true).build());
        page.startActivityForResult(intent, 14);
    }

    /**
     * The files the user used lately.
     */
    public static void openRecentUse(Context context) {
        startSearch(context, RecentListFragment.class, null);
    }

    /**
     * Starts a collection on the folder: others are asked to upload into it.
     */
    public static void initiateCollection(Activity activity, BaseItem item) {
        start(activity, new Intent(activity, CollectionEditActivity.class).putExtra("ItemInfo", item));
    }

    public static void manageCollections(Activity activity, BaseItem item) {
        start(activity, new Intent(activity, CollectionListActivity.class).putExtra("ItemInfo", item));
    }

    public static void toTransferList(Context context) {
        start(context, new Intent(context, TransferActivity.class));
    }

    public static void toLockSetting(Context context) {
        start(context, new Intent(context, LockSettingActivity.class));
    }

    /**
     * The real-name verification; the screen closes with RESULT_OK once the user agrees.
     */
    public static void toRealNameVerify(Context context) {
        startSearch(context, RealNameVerifyFragment.class, null);
    }
}
