/*
 * Binds one collaborator row, which may be a single user, a department or a group, onto the
 * contact row layout inherited from ContactItemHolderV2. bindCollaber picks a branch from is_group
 * and the department or group checks, and fills the name, avatar and bracketed status tags. It
 * then shows the final role text, adds an inherited-role label when the role is not direct, hides
 * the check box and sets the divider. getRoleName maps role strings to localized names and is
 * static so it can be used without a holder.
 */
package com.cybezo.folderlist.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.cybezo.contacts.holder.ContactItemHolderV2;
import com.cybezo.model.collabrole.CollaberRole;
import com.cybezo.model.user.Collaber;
import com.cybezo.zjut.R;

public class CollaberItemHolder extends ContactItemHolderV2 {
    public CollaberItemHolder(View itemView) {
        super(itemView);
    }

    public static String getRoleName(Context context, String role) {
        int id;
        // Every role value without its own case here is shown with the editor string.
        switch (CollaberRole.create(role)) {
            case viewer:
                id = R.string.viewer;
                break;
            case previewer:
                id = R.string.previewer;
                break;
            case uploader:
                id = R.string.uploader;
                break;
            case previewer_uploader:
                id = R.string.previewer_uploader;
                break;
            case coowner:
                id = R.string.coowner;
                break;
            case viewer_uploader:
                id = R.string.viewer_uploader;
                break;
            case owner:
                id = R.string.owner;
                break;
            default:
                id = R.string.editor;
                break;
        }
        return context.getString(id);
    }

    public void bindCollaber(Collaber collaber, Drawable divider) {
        if (!collaber.is_group) {
            // With no login the name and tags are not rebound here, but the avatar below is still
            // set from the user.
            if (collaber.user.getLogin() != null) {
                // The display name falls back to the login when the name is empty, e.g. name ""
                // and login "user01" shows "user01".
                bindUser(TextUtils.isEmpty(collaber.user.getName()) ? collaber.user.getLogin() : collaber.user
                        .getName(), collaber.user.is_active(), collaber.current_user, collaber.accepted);
            }
            setHeadUser(collaber.user);
        } else {
            if (collaber.isDepartment()) {
                bindGroup(collaber.department.getName(), collaber.department.getUser_count(), collaber.current_user,
                        collaber.accepted);
                setHeadIcon(R.drawable.vector_circle_department);
            } else if (collaber.isGroup()) {
                bindGroup(collaber.group.getName(), collaber.group.getUser_count(), collaber.current_user, collaber
                        .accepted);
                setHeadIcon(R.drawable.vector_circle_group);
            }
        }
        setLabel(null);
        setInfo(getRoleName(context, collaber.final_role));
        // Roles that are not granted directly get the extend label; a direct role clears it with
        // null.
        setInfoLabel(collaber.direct_role ? null : context.getString(R.string.extend));
        setCheckVisible(false);
        setDivider(divider);
    }

    public void bindGroup(String groupName, int userCount, boolean is_current_user, boolean accepted) {
        setName(groupName, context.getString(R.string.member_by_count_with_bracket, userCount));
        setName(groupName, " ");
        setNameColor(R.color.black);
        // Tags are appended in a fixed order: member count, then not accepted, then include me,
        // e.g. an unaccepted group containing the current user shows all three in that order.
        StringBuilder resultBuilder = new StringBuilder();
        resultBuilder.append(context.getString(R.string.member_by_count, userCount));
        if (!accepted) {
            resultBuilder.append(context.getString(R.string.not_accepted_with_bracket));
        }
        if (is_current_user) {
            resultBuilder.append(context.getString(R.string.include_me_with_bracket));
        }
        setTagLabel(resultBuilder.toString());
    }

    public void bindUser(String name, boolean isActive, boolean isCurrent, boolean accepted) {
        setName(name);
        // Inactive users get the subtitle colour instead of black.
        setNameColor(isActive ? R.color.black : R.color.apapter_item_subtitle);
        StringBuilder resultBuilder = new StringBuilder();
        if (!accepted){
            resultBuilder.append(context.getString(R.string.not_accepted_with_bracket));
        }
        if (isCurrent) {
            resultBuilder.append(context.getString(R.string.me_with_bracket));
        }
        // Not active is shown only for accepted users, so a pending invite shows just not accepted
        // even when the account is inactive.
        if (accepted && !isActive) {
            resultBuilder.append(context.getString(R.string.not_active_with_bracket));
        }
        setTagLabel(resultBuilder.toString());
    }
}
