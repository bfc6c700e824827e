/*
 * Binds one row of a contacts list (a contact, a group member or a group) into a RecyclerView
 * holder whose view fields are filled through @ViewBind annotations. Each bind* entry point starts
 * from bindContactInfo, bindGroup or their shared setters to set the name, status tag, avatar,
 * info line, label and department paths. The stateful variants then add checkbox state,
 * enablement, fading and click listeners, taken either from an ItemState flag or from explicit
 * booleans. Most view fields are null-checked, so the holder tolerates layouts that omit some
 * views. The divider stored on each bind is handed to ListDividerItemDecoration through
 * getDividerDrawable.
 */
package com.cybezo.contacts.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cybezo.base.baseutils.SpannableHelper;
import com.cybezo.base.framework.view.CircleHeadView;
import com.cybezo.contacts.widget.UserDepartmentItemView;
import com.cybezo.department.model.ItemState;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.ext.utils.CollectionUtils;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.folderlist.holder.holdertools.ItemHolderTools;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.Group;
import com.cybezo.model.user.GroupContact;
import com.cybezo.model.user.User;
import com.cybezo.zjut.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class ContactItemHolderV2 extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
    /**
     * Taken from itemView at construction. It is used for string and color lookups and to create
     * department item views.
     */
    protected Context context;

    @ViewBind(id = R.id.department_list)
    private ViewGroup departmentList;
    @ViewBind(id = R.id.icon_area)
    private CircleHeadView headView;
    @ViewBind(id = R.id.name)
    private TextView name;
    @ViewBind(id = R.id.info)
    private TextView info;
    @ViewBind(id = R.id.label, text = R.string.department_manager)
    private TextView text_label;
    @ViewBind(id = R.id.tag)
    private TextView text_tag;
    @ViewBind(id = R.id.info_label)
    private TextView infoLabel;
    /**
     * Package-private and possibly null when the layout has no radioSelected view, so most uses
     * check it first.
     */
    @ViewBind(id = R.id.radioSelected)
    CheckBox checkBox;
    @ViewBind(id = R.id.background)
    private View background;

    public ContactItemHolderV2(View itemView) {
        super(itemView);
        context = itemView.getContext();
        ViewBinder.bind(this, itemView);
    }

    /**
     * Returns true only when the checkbox exists, is VISIBLE and is checked. A GONE or INVISIBLE
     * checkbox counts as unchecked even if its checked flag is set.
     */
    boolean isCheckBoxChecked() {
        if (checkBox != null)
            if (checkBox.getVisibility() == View.VISIBLE) {
                return checkBox.isChecked();
            }
        return false;
    }

    /**
     * Keeps the checkbox and the row background in step. Checked rows get the
     * item_checked_background color; unchecked rows get the listview_item_bg drawable.
     */
    void setItemChecked(boolean isChecked) {
        if (checkBox != null) {
            checkBox.setChecked(isChecked);
        }
        if (background != null)
            background.setBackgroundResource(isChecked ? R.color.item_checked_background : R.drawable.listview_item_bg);
    }

    /**
     * One divider per holder, returned for every position. It is reset on each bind, so the holder
     * reports the divider of the item it currently shows.
     */
    private Drawable divider;

    @Override
    public Drawable getDividerDrawable(int position) {
        return divider;
    }

    public void setDivider(Drawable divider) {
        this.divider = divider;
    }

    /**
     * isMax is forwarded as bindContactInfo's isMe, so it decides whether the "me" tag appears.
     */
    public void bindContact(Contact contact, Drawable divider, int flag, boolean isMax, View.OnClickListener clickListener) {
        bindContactInfo(contact, isMax, divider);
        // bindContactInfo has just set the checkbox GONE and nothing here shows it again.
        // setChecked still updates the checked flag and tints the row background.
        setChecked(ItemState.isChecked(flag));
        setCheckEnabled(ItemState.isSelectable(flag) && !ItemState.isDisabled(flag));
        ItemHolderTools.setViewsAlpha(ItemState.isDisabled(flag), itemView);
        // Item enablement follows selectability alone. Example: a selectable but disabled item
        // stays enabled as a view, while its checkbox is disabled and the row is faded.
        itemView.setEnabled(ItemState.isSelectable(flag));
        if (headView != null)
            headView.setOnClickListener(clickListener);
    }


    /**
     * Picks the info line by login type. Phone logins show the phone only if it is public,
     * otherwise the phone_not_public string. Email logins show the email, falling back to the
     * login. Anything else shows the login.
     */
    public void bindContactInfo(Contact contact, boolean isMe, Drawable divider) {
        setDivider(divider);
        bindUserNameStatus(contact.getName(), contact.is_active(), isMe);
        setHeadUser(contact);
        String infoStr;
        if (contact.isLoginByPhone()) {
            if (contact.is_phone_public()) {
                infoStr = contact.getPhone();
            } else {
                infoStr = context.getString(R.string.phone_not_public);
            }
        } else if (contact.isLoginByEmail()) {
            if (contact.getEmail() != null)
                infoStr = contact.getEmail();
            else
                infoStr = contact.getLogin();
            // Writes the chosen value back into the model. After binding an email-login contact
            // whose email was null, its email field holds the login value.
            contact.setEmail(infoStr);
        } else {
            infoStr = contact.getLogin();
        }
        setInfo(infoStr);
        // Hides the checkbox and clears the label. Callers that need either one must set it again
        // after this call.
        setCheckVisible(false);
        setLabel(null);
        // Passes the contact's departments on; a null or empty list hides the department
        // container.
        setDepartments(contact.getDepartments());
    }


    /**
     * The item itself is made non-clickable, so only the avatar responds, through clickListener.
     */
    public void bindContactSelectable(Contact contact, boolean isMe, Drawable divider, View.OnClickListener clickListener) {
        bindContactInfo(contact, isMe, divider);
        setCheckVisible(false);
        itemView.setClickable(false);
        if (headView != null)
            headView.setOnClickListener(clickListener);
    }


    /**
     * For a manager, the label shows department_manager. Otherwise it gets an empty string, which
     * setLabel treats as "hide".
     */
    public void bindContactWithManager(Contact contact, boolean isMe, boolean isManage, Drawable divider) {
        bindContactInfo(contact, isMe, divider);
        setDivider(divider);
        setLabel(isManage ? context.getString(R.string.department_manager) : "");
    }


    /**
     * The whole item toggles its checkbox through ToggleCheckClickListener, and the avatar gets
     * onClickListener. The toggle acts only while the checkbox is shown, and bindContactInfo
     * leaves it GONE. A caller must therefore call setCheckVisible(true) for clicks to toggle
     * anything.
     */
    public void bindContactWithState(Contact contact, boolean isMe, boolean isManage, Drawable divider, int flag, View.OnClickListener onClickListener) {
        bindContactWithManager(contact, isMe, isManage, divider);
        setChecked(ItemState.isChecked(flag));
        setCheckEnabled(ItemState.isSelectable(flag) && !ItemState.isDisabled(flag));
        // A new listener is created on each bind. It holds only the holder, so it acts on whatever
        // is currently bound.
        itemView.setOnClickListener(new ToggleCheckClickListener(this));
        itemView.setEnabled(ItemState.isSelectable(flag));
        ItemHolderTools.setViewsAlpha(ItemState.isDisabled(flag), itemView);
        if (headView != null)
            headView.setOnClickListener(onClickListener);
    }

    /**
     * Group rows use the fixed group icon, the include_me wording instead of me, and a
     * member-count info line built from getUser_count. The department container is left as it is.
     */
    public void bindGroup(Group member, Drawable divider) {
        setHeadIcon(R.drawable.vector_circle_group);
        bindUserName(member.getName(), member.isCurrent_user());
        setInfo(itemView.getResources().getString(R.string.member_by_count, member.getUser_count()));
        setCheckVisible(false);
        setDivider(divider);
        setLabel(null);
    }


    public void bindGroupClickable(Group team, Drawable divider, View.OnClickListener onClickListener) {
        bindGroup(team, divider);
        setCheckVisible(false);
        itemView.setClickable(false);
        if (headView != null)
            headView.setOnClickListener(onClickListener);
    }


    /**
     * Checked and enabled state come from the explicit booleans, and isEnable also sets item
     * enablement. The checkbox stays GONE from bindGroup.
     */
    public void bindGroupState(Group team, Drawable divider, boolean isChecked, boolean isEnable, View.OnClickListener onClickListener) {
        bindGroup(team, divider);
        setChecked(isChecked);
        setCheckEnabled(isEnable);
        itemView.setEnabled(isEnable);
        if (headView != null)
            headView.setOnClickListener(onClickListener);
    }

    /**
     * Mirrors bindContactInfo for a GroupContact, including writing the chosen email back into the
     * model. Group admins get the group_admin label; other members have the label hidden.
     */
    public void bindGroupContact(GroupContact contact, boolean isMe, Drawable divider) {
        setDivider(divider);
        bindUserNameStatus(contact.getName(), contact.is_active(), isMe);
        setHeadUser(contact);
        String infoStr;
        if (contact.isLoginByPhone()) {
            if (contact.is_phone_public()) {
                infoStr = contact.getPhone();
            } else {
                infoStr = context.getString(R.string.phone_not_public);
            }
        } else if (contact.isLoginByEmail()) {
            if (contact.getEmail() != null)
                infoStr = contact.getEmail();
            else
                infoStr = contact.getLogin();
            contact.setEmail(infoStr);
        } else {
            infoStr = contact.getLogin();
        }
        setInfo(infoStr);
        setCheckVisible(false);
        setLabel(contact.is_group_admin() ? context.getString(R.string.group_admin) : null);
        setDepartments(contact.getDepartments());
    }

    /**
     * Delegates with showGray set, so inactive contacts get the default color and no letter.
     */
    protected void setHeadUser(User contact) {
        UserItemHolderTools.setCircleHeadUser(headView, contact);
    }

    /**
     * Highlights using only the built-in bracket strings and colors that setTagText always adds.
     */
    protected void setTagLabel(String title) {
        setTagText(title, null, null);
    }

    /**
     * The tag holds include_me_with_bracket when isMe is true. Otherwise it is empty, and
     * setTagText then hides the tag view.
     */
    public void bindUserName(String title, boolean isMe) {
        setName(title);
        StringBuilder tag = new StringBuilder();
        if (isMe) {
            tag.append(context.getString(R.string.include_me_with_bracket));
        }
        setTagLabel(tag.toString());
    }

    /**
     * Inactive users get the subtitle color on their name and a not-active tag. Example: an
     * inactive current user's tag is me_with_bracket followed by not_active_with_bracket.
     */
    public void bindUserNameStatus(String title, boolean is_active, boolean isMe) {
        setName(title);
        setNameColor(is_active ? R.color.black : R.color.apapter_item_subtitle);
        StringBuilder tag = new StringBuilder();
        if (isMe) {
            tag.append(context.getString(R.string.me_with_bracket));
        }
        if (!is_active) {
            tag.append(context.getString(R.string.not_active_with_bracket));
        }
        setTagLabel(tag.toString());
    }

    /**
     * a method to set name string , maybe you want to add some letters after name
     *
     * @param content original name string
     * @param app     a series of strings you want to add in order , maybe null
     */
    protected void setName(String content, String... app) {
        if (name != null) {
            // A call with only a name passes an empty array, not null, so this branch runs and a
            // null content shows as empty text. The else branch is reached only when null is
            // passed explicitly as the array.
            if (app != null) {
                StringBuilder sb = new StringBuilder(TextUtils.isEmpty(content) ? "" : content);
                for (String tmp : app) {
                    sb.append(tmp);
                }
                name.setText(sb.toString());
            } else
                name.setText(content);
        }
    }

    /**
     * set tag text with default color bracket
     *
     * @param content  original text
     * @param app      maybe some filed need to special color to show
     * @param appColor colors of your own fields , should correspond to app
     */
    protected void setTagText(String content, String[] app, int[] appColor) {
        if (text_tag != null) {
            // Null or empty content hides the tag and skips highlighting.
            if (TextUtils.isEmpty(content)) {
                text_tag.setVisibility(View.GONE);
                return;
            } else {
                text_tag.setVisibility(View.VISIBLE);
            }
            // The three built-in entries (not_accepted, me and include_me brackets) come first, so
            // caller entries start at index 3. Example: an app array of length 2 gives rApp a
            // length of 5. The two arrays are sized separately, so app and appColor must be the
            // same length to stay paired.
            String[] rApp = new String[(app == null ? 3 : app.length + 3)];
            int[] rAppColor = new int[(appColor == null ? 3 : appColor.length + 3)];
            rApp[0] = context.getString(R.string.not_accepted_with_bracket);
            rApp[1] = context.getString(R.string.me_with_bracket);
            rApp[2] = context.getString(R.string.include_me_with_bracket);
            // Color resources are resolved to int colors here because highlight receives color
            // values, not resource ids.
            rAppColor[0] = ContextCompat.getColor(context, R.color.user_not_accessed_text);
            rAppColor[1] = ContextCompat.getColor(context, R.color.application_theme_color);
            rAppColor[2] = ContextCompat.getColor(context, R.color.application_theme_color);
            if (app != null)
                System.arraycopy(app, 0, rApp, 3, app.length);
            if (appColor != null)
                System.arraycopy(appColor, 0, rAppColor, 3, appColor.length);
            CharSequence spannableString = SpannableHelper.highlight(content, rApp, rAppColor);
            text_tag.setText(spannableString);
        }
    }

    /**
     * At most three department paths are shown per row.
     */
    private static final int DEPARTMENT_ITEM_MAX_SHOW = 3;

    public void setDepartments(List<Department> departmentList) {
        if (this.departmentList != null) {
            // A null or empty list hides the container but keeps its children for later reuse.
            boolean isEmpty = CollectionUtils.isEmpty(departmentList);
            this.departmentList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            if (!isEmpty) {
                // Children beyond min(size, 3) are removed first, and the remaining slots are
                // reused. Example: 5 existing children and 2 departments leads to removeViews(2,
                // 3), and both remaining children are reused if they are UserDepartmentItemViews.
                int count = this.departmentList.getChildCount();
                final int maxCount = Math.min(departmentList.size(), DEPARTMENT_ITEM_MAX_SHOW);
                if (count > maxCount) {
                    this.departmentList.removeViews(maxCount, count - maxCount);
                }
                for (int i = 0; i < maxCount; i++) {
                    View v = this.departmentList.getChildAt(i);
                    UserDepartmentItemView view;
                    if (v != null && v instanceof UserDepartmentItemView) {
                        view = (UserDepartmentItemView) this.departmentList.getChildAt(i);
                    } else {
                        // A child of another type is removed before the new view is added, so the
                        // new view lands at index i.
                        if (v != null)
                            this.departmentList.removeView(v);
                        view = new UserDepartmentItemView(context);
                        // The setTextAppearance(int) overload exists only from API 23; older
                        // versions need the Context overload.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            view.setTextAppearance(R.style.adapterDefaultItemPath);
                        } else {
                            view.setTextAppearance(context, R.style.adapterDefaultItemPath);
                        }
                        view.setIconFont("fonts/arrow_route.ttf", context.getString(R.string.arrow_route_font));
                        view.setSingleLine();
                        view.setEllipsize(TextUtils.TruncateAt.END);
                        // A width of -1 is MATCH_PARENT; the height is 19dp converted to pixels.
                        this.departmentList.addView(view, i, new ViewGroup.LayoutParams(-1, SystemHelper.dipToPx(context, 19f)));
                    }
                    UserDepartmentItemView tv = view;
                    tv.setDepartment(departmentList.get(i));
                }
            }
        }
    }

    /**
     * When there is no checkbox, nothing changes, and that includes the row background.
     */
    public void setChecked(boolean isChecked) {
        if (checkBox != null) {
            setItemChecked(isChecked);
        }
    }

    protected void setHeadIcon(int resId) {
        UserItemHolderTools.setHeadResource(headView, resId);
    }

    /**
     * Null or empty content hides the label. Otherwise the label is made visible and given the
     * text.
     */
    protected void setLabel(String content) {
        if (text_label != null) {
            if (TextUtils.isEmpty(content)) {
                text_label.setVisibility(View.GONE);
                return;
            } else {
                text_label.setVisibility(View.VISIBLE);
            }
            text_label.setText(content);
        }
    }

    public void setCheckEnabled(boolean v) {
        if (checkBox != null)
            checkBox.setEnabled(v);
    }

    protected void setNameColor(@ColorRes int colorRes) {
        if (name != null) {
            name.setTextColor(ContextCompat.getColor(context, colorRes));
        }
    }

    protected void setInfo(String info) {
        if (this.info != null) {
            this.info.setText(info);
        }
    }

    public void setCheckVisible(boolean visible) {
        if (checkBox != null)
            checkBox.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses the same hide-on-empty rule as setLabel, applied to the info_label view.
     */
    protected void setInfoLabel(String content) {
        if (infoLabel != null) {
            if (TextUtils.isEmpty(content)) {
                infoLabel.setVisibility(View.GONE);
                return;
            } else {
                infoLabel.setVisibility(View.VISIBLE);
            }
            infoLabel.setText(content);
        }
    }

    /**
     * Flips the checkbox and row background when the row is clicked, but only while the checkbox
     * is on screen.
     */
    private static class ToggleCheckClickListener implements View.OnClickListener {
        final ContactItemHolderV2 holder;

        ToggleCheckClickListener(ContactItemHolderV2 holder) {
            this.holder = holder;
        }

        @Override
        @Instrumented
        public void onClick(View v) {
            // Reports the click to the imported instrumentation agent before toggling.
            VdsAgent.onClick(this, v);

            // isShown requires the checkbox and all its ancestors to be visible. In that state
            // isCheckBoxChecked returns the real checked state, so the toggle flips it.
            if (holder.checkBox.isShown()) {
                holder.setItemChecked(!holder.isCheckBoxChecked());
            }
        }
    }
}
