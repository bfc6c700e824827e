package com.cybezo.contacts.addcontact.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.contacts.addcontact.BaseColleagueSelectActivityV2;
import com.cybezo.contacts.addcontact.ContactSelectParams;
import com.cybezo.contacts.addcontact.ReviewAtSelectActivity;
import com.cybezo.contacts.addcontact.SelectedMemberListActivity;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the colleague pickers and the list of picked members, and reads back what they picked.
 */
public class EditMemberPresenter {
    /**
     * Request code of the reviewer picker that selectContacts opens.
     */
    public static final int REQUEST_SELECT_CONTACTS = 202;
    /**
     * Request code of the member picker that editMembers opens (read by FileCommentPresenter).
     */
    public static final int REQUEST_EDIT_MEMBERS = 203;
    public static final int REQUEST_SELECTED_MEMBERS = 204;
    public static final String EXTRA_SELECT_PARAMS = "contact_select_params";
    public static final String EXTRA_SELECTED_MEMBERS = "selected_members";
    public static final String EXTRA_UNSELECTABLE_MEMBERS = "unselectable_members";
    public static final String EXTRA_EMPTY_TEXT = "empty_text";

    private final Fragment fragment;
    private final AddMemberContainerInterface container;

    public EditMemberPresenter(Fragment fragment, AddMemberContainerInterface container) {
        this.fragment = fragment;
        this.container = container;
    }

    /**
     * Hands the members picked by selectContacts to the container.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELECT_CONTACTS && resultCode == Activity.RESULT_OK && data != null) {
            container.onMembersSelected(getSelectedMembers(data.getExtras()), true);
            return true;
        }
        return false;
    }

    /**
     * Opens the reviewer picker for the fragment: selectedUsers start picked, unselectableUsers
     * cannot be picked (either may be null).
     */
    public static void selectContacts(Fragment fragment, ArrayList<User> selectedUsers, ArrayList<User> unselectableUsers, ContactSelectParams params) {
        Intent intent = new Intent(fragment.getContext(), ReviewAtSelectActivity.class);
        putPickerExtras(intent, selectedUsers, unselectableUsers, params);
        fragment.startActivityForResult(intent, REQUEST_SELECT_CONTACTS);
    }

    /**
     * Opens the member picker for the people to mention in a comment on the file.
     */
    public static void editMembers(BasePageInterface pageInterface, FileItem item) {
        Intent intent = new Intent(pageInterface.getContext(), BaseColleagueSelectActivityV2.class);
        putPickerExtras(intent, null, null, ContactSelectParams.builder().excludeSelf(true).build());
        pageInterface.startActivityForResult(intent, REQUEST_EDIT_MEMBERS);
    }

    private static void putPickerExtras(Intent intent, ArrayList<User> selectedUsers, ArrayList<User> unselectableUsers, ContactSelectParams params) {
        intent.putExtra(EXTRA_SELECT_PARAMS, params);
        intent.putExtra(EXTRA_SELECTED_MEMBERS, selectedUsers);
        intent.putExtra(EXTRA_UNSELECTABLE_MEMBERS, unselectableUsers);
    }

    /**
     * Shows the picked members, where some can be taken out of the pick; emptyText is shown when
     * none is picked. The members left come back as the activity's result.
     */
    public static void showSelectedMembers(Activity activity, List<User> users, String emptyText) {
        Intent intent = new Intent(activity, SelectedMemberListActivity.class);
        intent.putExtra(EXTRA_SELECTED_MEMBERS, new ArrayList<>(users));
        intent.putExtra(EXTRA_EMPTY_TEXT, emptyText);
        activity.startActivityForResult(intent, REQUEST_SELECTED_MEMBERS);
    }

    /**
     * The members a picker's result holds; empty for none.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<User> getSelectedMembers(Bundle extras) {
        ArrayList<User> users = extras == null ? null : (ArrayList<User>) extras.getSerializable(EXTRA_SELECTED_MEMBERS);
        return users != null ? users : new ArrayList<User>();
    }
}
