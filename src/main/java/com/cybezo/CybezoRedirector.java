package com.cybezo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.login.UserLoginActivity;
import com.cybezo.model.collabrole.CollaberRole;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.user.Collaber;
import com.cybezo.model.user.User;
import com.cybezo.model.message.MessageType;
import com.cybezo.search.SearchActivity;

import java.io.Serializable;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;

import java.util.ArrayList;
import com.cybezo.model.message.Message;
import com.cybezo.security.lock.LockAutoTimeChooseActivity;
import com.cybezo.security.lock.LockPasswordActivity;
import com.cybezo.folderlist.item.ItemLabelActivity;
import com.cybezo.folderlist.item.ItemPropertyActivity;
import com.cybezo.folderlist.item.RenameActivity;
import com.cybezo.login.UserLoginActivity;
import com.cybezo.model.item.BaseItem;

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
        Intent intent = screen(page.getContext(), "com.cybezo.collab.CollaberDetailActivity");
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
        Intent intent = screen(page.getContext(), "com.cybezo.collab.invite.InviteOutsideCollabActivity");
        intent.putExtra("ItemInfo", folder);
        intent.putExtra("collaber_current", currentCollaber);
        page.startActivityForResult(intent, 12);
    }

    /**
     * Gives the collaborator of the item another role; the role comes back under
     * "collaber_roles" (request 15).
     */
    public static void toCollaberRoleSelect(Activity activity, Collaber collaber, BaseItem item, Collaber currentCollaber, boolean isOutside) {
        Intent intent = screen(activity, "com.cybezo.collab.CollaberRoleSelectActivity");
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
        Intent intent = screen(fragment.getContext(), "com.cybezo.collab.CollaberRoleSelectActivity");
        intent.putExtra("collaber_roles", role.name());
        intent.putExtra("collaber_current", currentCollaber);
        intent.putExtra("is_outside", isOutside);
        fragment.startActivityForResult(intent, 16);
    }

    /**
     * A person's details; an admin of the person's enterprise can take the person out of it there.
     */
    public static void openContactDetail(Context context, User user) {
        Intent intent = screen(context, "com.cybezo.contacts.admin.ContactManagerDetail");
        intent.putExtra("contact", user);
        start(context, intent);
    }

    /**
     * An intent for the screen of this class name (the contacts and collaboration screens).
    // Area G (process, router, security): screens of the lock, shares, reviews and approvals.

    /**
     * A screen named by its class, for screens that are not in the build yet.
     */
    private static Intent screen(Context context, String className) {
        return new Intent().setClassName(context, className);
    }

    /**
     * The comments of the file of that id; fromMessage when opened from a comment message, which
     * lets the file's name lead to its folder.
     */
    public static void gotoComment(Context context, long itemId, boolean fromMessage) {
        Intent intent = new Intent().setClassName(context, "com.cybezo.comments.file.FileCommentActivity");
        start(context, intent.putExtra("item_id", itemId).putExtra("from_message", fromMessage));
    }

    /**
     * The message search: all messages, and first a tab of the messages of the type unless it is
     * all.
     */
    public static void gotoMessageSearch(BasePageInterface page, MessageType type) {
        Bundle arguments = new Bundle();
        arguments.putString("messageType", type.name());
        startSearch(page.getContext(), "com.cybezo.search.message.MessageSearchTabFragment", arguments);
    }

    /**
     * The file search: all folders, and first the folder of the location (a SpaceLocation) when
     * there is one.
     */
    public static void openSearch(BasePageInterface page, Serializable spaceLocation) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("spaceLocation", spaceLocation);
        startSearch(page.getContext(), "com.cybezo.search.file.FileSearchTabFragment", arguments);
    }

    private static void startSearch(Context context, String pageClassName, Bundle arguments) {
        start(context, new Intent(context, SearchActivity.class).putExtra("page", pageClassName).putExtra("arguments", arguments));
    }

    // Screens of the folder pickers and the department space. Their classes are named, not
    // referenced, while they wait outside the build.

    /**
     * The list of picked files, where some can be taken out; its result comes back to the
     * activity under request 500 with "selected_files".
     */
    public static void openSelectedFileList(Activity activity, ArrayList<BaseItem> selectedItems) {
        Intent intent = new Intent().setClassName(activity, "com.cybezo.folderselect.file.SelectedFileListActivity");
        intent.putExtra("selected_files", selectedItems);
        activity.startActivityForResult(intent, 500);
    }

    public static void openDepartmentMemberSearch(Activity activity, Department department) {
        Intent intent = new Intent().setClassName(activity, "com.cybezo.department.space.DepartmentMemberSearchActivity");
        intent.putExtra("department", department);
        start(activity, intent);
    }

    /**
     * The screens of the preview, by class name while they wait for the classes they use; the
     * extras are the ones PreviewBaseActivity and FileDownloadActivity read.
     */
    private static final String PREVIEW_SCREEN = "com.cybezo.preview.PreviewBrowserActivity";
    private static final String DOWNLOAD_SCREEN = "com.cybezo.preview.exportfile.FileDownloadActivity";

    /**
     * The preview of a file, paging through list when one is given; else, for a picture whose
     * folder is cached (loadOffline), through the cached pictures of its folder in the space
     * dbType. Opened from the offline files when dbType is the offline space's.
     */
    public static void previewFile(Activity activity, FileItem item, boolean loadOffline, ArrayList<FileItem> list, String dbType) {
        Intent intent = new Intent().setClassName(activity, PREVIEW_SCREEN);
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
        Intent intent = new Intent().setClassName(activity, PREVIEW_SCREEN);
        intent.putExtra("item", item);
        intent.putExtra("versionNumber", versionNumber);
        start(activity, intent);
    }

    /**
     * Downloads the picture and puts it into the photo album.
     */
    public static void saveToPhoto(Activity activity, FileItem item) {
        Intent intent = new Intent().setClassName(activity, DOWNLOAD_SCREEN);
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
        Intent intent = screen(context, "com.cybezo.process.share.ReceiverShareInfoActivity");
        intent.putExtra("message", message);
        intent.putExtra("unique_name", uniqueName);
        start(context, intent);
    }

    public static void openReview(Context context, long reviewId) {
        Intent intent = screen(context, "com.cybezo.process.review.ReviewInfoActivity");
        intent.putExtra("review_id", reviewId);
        start(context, intent);
    }

    /**
     * An approval (behaviour review) of a move, copy, share or download.
     */
    public static void openApproval(Context context, long approvalId) {
        Intent intent = screen(context, "com.cybezo.process.approval.ApprovalInfoActivity");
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
     * Editing labels answers with request code 32 and the file ("ItemInfo").
     */
    public static void gotoItemLabel(Activity activity, BaseItem item) {
        activity.startActivityForResult(new Intent(activity, ItemLabelActivity.class).putExtra("ItemInfo", item), 32);
    }

    public static void gotoItemProperty(Activity activity, BaseItem item) {
        activity.startActivity(new Intent(activity, ItemPropertyActivity.class).putExtra("ItemInfo", item));
    }
}
