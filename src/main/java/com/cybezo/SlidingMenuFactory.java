/*
 * Builds the app's bottom-sliding menus. Each public method fills a list of MenuItemBean rows
 * (plain, group, checkable, title, confirm or cancel), hands it to a
 * BottomSlidingNewDialog.ViewHolderBinder, and returns a new BottomSlidingNewDialog set to that
 * binder; none of them calls show. Which rows appear is decided at build time from the arguments,
 * the cached user (SettingProvider.getContact and AppDataCache.getUserInfo), folder permissions
 * and CustomizedInfo channel switches, so a row's position can differ between users. Checkable
 * lists go through createBinder, grid lists override initRecyclerView and initAdapter inline, and
 * item menus add a custom header in initHeader. The stored Context is the only shared state; every
 * string, color and inflated view comes from it.
 */
package com.cybezo;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cybezo.base.common.CheckableMenuItemBean;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.base.dialog.bottomsliding.MenuItemAdapter;
import com.cybezo.base.dialog.bottomsliding.adapter.CheckableMenuItemDelegate;
import com.cybezo.base.dialog.bottomsliding.adapter.MenuGridItemDelegate;
import com.cybezo.base.dialog.bottomsliding.adapter.MenuGroupItemDelegate;
import com.cybezo.base.dialog.bottomsliding.adapter.MenuNormalItemDelegate;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderlist.holder.ItemMoreMenuTitleHolder;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.access.Access;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.message.MessageType;
import com.cybezo.model.process.CollectionProcess;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.model.sort.BaseItemSort;
import com.cybezo.model.sort.Sort;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.EnterpriseInfo;
import com.cybezo.model.user.UserInfo;
import com.cybezo.model.zip.ZipInnerItem;
import com.cybezo.zjut.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SlidingMenuFactory {
    /**
     * Source of every string, color and inflater used below, and the Context passed to each binder
     * and dialog; strings are resolved when a dialog is built, not when it is shown.
     */
    Context context;

    /**
     * The context is stored as given, with no null check; a null context fails on the first string
     * or color lookup in any builder.
     */
    public SlidingMenuFactory(Context context) {
        this.context = context;
    }

    private String getString(int stringRes) {
        return context.getString(stringRes);
    }

    /**
     * Resolves the resource and fills its placeholders from formatArgs through Context.getString;
     * createUploadDialog uses it to put the app name into the first grid label.
     */
    private String getFormattedString(@StringRes int stringRes, Object... formatArgs) {
        return context.getString(stringRes, formatArgs);
    }

    /**
     * Returns a binder whose adapter can draw CheckableMenuItemBean rows as well as group and
     * normal rows; the message-type, coactor, sort and member-scope dialogs use it because their
     * rows are checkable.
     */
    private BottomSlidingNewDialog.ViewHolderBinder createBinder() {
        return new BottomSlidingNewDialog.ViewHolderBinder(context) {
            @Override
            protected void initAdapter(MenuItemAdapter menuItemAdapter, final ItemClickListener<MenuItemBean> listener) {
                // Each delegate gets the binder's listener, so a click on any row type reaches the
                // same callback.
                MenuGroupItemDelegate delegate = new MenuGroupItemDelegate(context);
                delegate.setOnItemClickListener(listener);
                MenuNormalItemDelegate delegate1 = new MenuNormalItemDelegate(context);
                delegate1.setOnItemClickListener(listener);
                CheckableMenuItemDelegate delegate2 = new CheckableMenuItemDelegate(context);
                // The checkable delegate wants an ItemClickListener<CheckableMenuItemBean>, which
                // the MenuItemBean listener does not satisfy in Java generics, so this wrapper
                // adapts it.
                delegate2.setOnItemClickListener(new ItemClickListener<CheckableMenuItemBean>() {
                    @Override
                    public void onItemClick(View view, CheckableMenuItemBean bean, int position) {
                        // CheckableMenuItemBean is passed on as a MenuItemBean, so the caller sees
                        // checkable clicks the same way as plain ones and keeps the position the
                        // adapter reported.
                        listener.onItemClick(view, bean, position);
                    }
                });
                // Delegates are registered checkable first, then group, then normal;
                // MenuItemAdapter decides which registered delegate draws each row.
                menuItemAdapter.addDelegate(delegate2);
                menuItemAdapter.addDelegate(delegate);
                menuItemAdapter.addDelegate(delegate1);
                // menuItemList is the binder's inherited field, not a local here; the adapter gets
                // that list directly when initAdapter runs.
                menuItemAdapter.setItems(menuItemList);
            }
        };
    }

    /**
     * Two centered rows, doc at index 0 and spreadsheet at index 1, both in color_1, followed by a
     * cancel item of type cancel; there is no title or group header.
     */
    public BottomSlidingNewDialog createNewDocumentDialog() {
        ArrayList<MenuItemBean> menuItemBeens = new ArrayList<>();
        menuItemBeens.add(new MenuItemBean(MenuItemBean.MenuType.normal).setText(getString(R.string.yiqixie_doc)).setTextColor(ContextCompat.getColor(context, R.color.color_1)).setGravity(Gravity.CENTER));
        menuItemBeens.add(new MenuItemBean(MenuItemBean.MenuType.normal).setText(getString(R.string.yiqixie_excel)).setTextColor(ContextCompat.getColor(context, R.color.color_1)).setGravity(Gravity.CENTER));
        // A plain binder is enough here because no row is checkable or drawn in a grid.
        BottomSlidingNewDialog.ViewHolderBinder binder = new BottomSlidingNewDialog.ViewHolderBinder(context);
        binder.addMenuItems(menuItemBeens);
        MenuItemBean menuItemBean = new MenuItemBean(MenuItemBean.MenuType.cancel);
        menuItemBean.setText(context.getString(R.string.cancel));
        binder.setCancelItem(menuItemBean);
        BottomSlidingNewDialog dialog = new BottomSlidingNewDialog(context).setViewHolderBinder(binder);
        return dialog;
    }

    /**
     * Each slot is optional: a null title1, title2 or cancel leaves that part of the binder unset.
     * Note that title2 becomes the confirm item, not a second title. createConfirmDialog builds on
     * this method.
     */
    public BottomSlidingNewDialog createMenuDialog(MenuItemBean title1, MenuItemBean title2, MenuItemBean cancel, MenuItemBean... items) {
        BottomSlidingNewDialog.ViewHolderBinder binder = new BottomSlidingNewDialog.ViewHolderBinder(context);

        if (title1 != null) {
            binder.setTitleItem(title1);
        }

        if (title2 != null) {
            binder.setConfirmItem(title2);
        }

        if (cancel != null) {
            binder.setCancelItem(cancel);
        }

        // A null or empty varargs array adds no rows, so a call with only a title and cancel
        // produces a dialog with no list body.
        if (items != null && items.length > 0) {
            List<MenuItemBean> menuItemBeens = new ArrayList<>();
            // The array's references are copied into a new list, so later changes to the caller's
            // array do not reach the binder.
            Collections.addAll(menuItemBeens, items);
            binder.addMenuItems(menuItemBeens);
        }

        BottomSlidingNewDialog dialog = new BottomSlidingNewDialog(context).setViewHolderBinder(binder);
        return dialog;
    }


    /**
     * One group headed by the "new" label holding a single create-folder row with its icon; no
     * cancel item is set.
     */
    public BottomSlidingNewDialog createNewFolderDialog(Department department) {

        // The group header uses slidmenu_group_text, the same color the other "new" groups in this
        // class use.
        MenuItemBean groupItemBean = new MenuItemBean(MenuItemBean.MenuType.group).setText(getString(R.string
                .new_create)).setTextColor( ContextCompat.getColor(context,R.color.slidmenu_group_text));
        ArrayList<MenuItemBean> normalItems = new ArrayList<>();
        normalItems.add(new MenuItemBean(MenuItemBean.MenuType.normal).setText(context.getString(R.string.create_folder)).setImageResNormal(R.drawable.vector_plus_new_folder));

        BottomSlidingNewDialog.ViewHolderBinder binder = new BottomSlidingNewDialog.ViewHolderBinder(context);
        binder.addGroup(groupItemBean, normalItems);
        BottomSlidingNewDialog dialog = new BottomSlidingNewDialog(context).setViewHolderBinder(binder);
        return dialog;
    }

    /**
     * Action menu for one item. The header is a custom view showing that item, the rows come from
     * the caller unchanged, and a cancel item is appended.
     */
    public BottomSlidingNewDialog createItemMenuDialog(final BaseItem item, List<MenuItemBean> menuItemList) {
        BottomSlidingNewDialog.ViewHolderBinder binder = new BottomSlidingNewDialog.ViewHolderBinder(context) {
            @Override
            protected void initHeader(FrameLayout mHeaderContainer, ViewGroup mContextView) {
                // Inflated with a null parent, so the layout's root layout parameters are not
                // applied until addView puts it into the header container.
                View customHeaderView = LayoutInflater.from(context).inflate(R.layout.file_item_option_menu_title, null);
                ItemMoreMenuTitleHolder holder = new ItemMoreMenuTitleHolder(customHeaderView);
                // The holder binds the item captured from the factory method's argument; the
                // header is built only when the binder calls initHeader.
                holder.bindItem(item);
                mHeaderContainer.addView(customHeaderView);
            }
        };
        binder.setCancelItem(new MenuItemBean(MenuItemBean.MenuType.cancel).setText(getString(R.string.cancel)));
        // Dividers between rows are turned off for this menu.
        binder.setDividerEnabled(false);
        binder.addMenuItems(menuItemList);
        // Height is capped at 375dp converted to pixels, so a long caller-supplied list scrolls
        // instead of covering the screen.
        binder.setMaxHeight(SystemHelper.dipToPx(context, 375F));
        BottomSlidingNewDialog dialog = new BottomSlidingNewDialog(context).setViewHolderBinder(binder);
        return dialog;
    }

    /**
     * Same layout as createItemMenuDialog, but the header is bound to zipItem, the entry inside
     * the archive, through bindZipItem.
     */
    public BottomSlidingNewDialog createZipItemMenuDialog(final FileItem item, final ZipInnerItem zipItem, List<MenuItemBean> menuItemList) {
        BottomSlidingNewDialog.ViewHolderBinder binder = new BottomSlidingNewDialog.ViewHolderBinder(context) {
            @Override
            protected void initHeader(FrameLayout mHeaderContainer, ViewGroup mContextView) {
                View customHeaderView = LayoutInflater.from(context).inflate(R.layout.file_item_option_menu_title, null);
                ItemMoreMenuTitleHolder holder = new ItemMoreMenuTitleHolder(customHeaderView);
                //zip文件内的子文件
                holder.bindZipItem(zipItem);
                mHeaderContainer.addView(customHeaderView);
            }
        };
        // Cancel row, no dividers and the 375dp height cap are set the same way as in
        // createItemMenuDialog.
        binder.setCancelItem(new MenuItemBean(MenuItemBean.MenuType.cancel).setText(getString(R.string.cancel)));
        binder.setDividerEnabled(false);
        binder.addMenuItems(menuItemList);
        binder.setMaxHeight(SystemHelper.dipToPx(context, 375F));
        BottomSlidingNewDialog dialog = new BottomSlidingNewDialog(context).setViewHolderBinder(binder);
        return dialog;
    }


    /**
     * Menu for a folder, built from up to two groups gated by the folder's own permissions. If
     * neither permission is granted, the dialog has only the cancel item.
     */
    public BottomSlidingNewDialog createFolderMenuDialog(FolderItem item) {
        BottomSlidingNewDialog.ViewHolderBinder binder = new BottomSlidingNewDialog.ViewHolderBinder(context);
        // The contact is read once and used for both the doc/spreadsheet check and the
        // personal-user check below.
        UserInfo cache = SettingProvider.getContact(context);
        //新建文件的权限
        if (PermissionsManager.canUpload(item.parsePermissions())) {
            // Group header for creating content, shown only when the folder's parsed permissions
            // allow upload.
            MenuItemBean groupItemBean = new MenuItemBean(MenuItemBean.MenuType.group).setText(getString(R.string.new_create)).setTextColor(context.getResources().getColor(R.color.slidmenu_group_text));
            ArrayList<MenuItemBean> normalItems = new ArrayList<>();
            normalItems.add(new MenuItemBean(MenuItemBean.MenuType.normal).setText(getString(R.string.create_folder)).setImageResNormal(R.drawable.vector_plus_new_folder));
            normalItems.add(new MenuItemBean(MenuItemBean.MenuType.normal).setText(getString(R.string.photo)).setImageResNormal(R.drawable.vector_plus_new_img));
            normalItems.add(new MenuItemBean(MenuItemBean.MenuType.normal).setText(getString(R.string.take_photo)).setImageResNormal(R.drawable.vector_plus_new_photo));
            // Scan depends on AppDataCache's user, while the doc and spreadsheet rows below depend
            // on the SettingProvider contact read above; the two sources are checked
            // independently.
            if (AppDataCache.getUserInfo().isSupportDocScan()) {
                normalItems.add(new MenuItemBean(MenuItemBean.MenuType.normal).setText(getString(R.string.scan)).setImageResNormal(R.drawable.vector_plus_document_scan));
            }

            if (cache.isYiQiXieEnable()) {
                normalItems.add(new MenuItemBean(MenuItemBean.MenuType.normal).setText(getString(R.string.yiqixie_doc)).setImageResNormal(R.drawable.vector_plus_new_ydoc));
                normalItems.add(new MenuItemBean(MenuItemBean.MenuType.normal).setText(getString(R.string.yiqixie_excel)).setImageResNormal(R.drawable.vector_plus_new_yxls));
            }
            // Upload is always the last row of the group. With every option on, the order is
            // folder, photo, take photo, scan, doc, spreadsheet, upload (7 rows); with none, it is
            // folder, photo, take photo, upload (4 rows).
            normalItems.add(new MenuItemBean(MenuItemBean.MenuType.normal).setText(getString(R.string.uploadfile)).setImageResNormal(R.drawable.vector_plus_new_upload));

            // The group header and its rows are added together, so the header appears only when it
            // has rows under it.
            binder.addGroup(groupItemBean, normalItems);
        }

        //邀请协作者的权限
        if (PermissionsManager.canCreateCollab(item.parsePermissions())) {
            // Second group for inviting collaborators, gated by a separate permission check on the
            // same folder.
            MenuItemBean item1 = new MenuItemBean(MenuItemBean.MenuType.group).setText(getString(R.string.invite_collabermember)).setTextColor(context.getResources().getColor(R.color.slidmenu_group_text));
            ArrayList<MenuItemBean> item2 = new ArrayList<>();
            // Personal users get only the external-member row, so "outside member" is index 0 of
            // this group for them and index 1 otherwise.
            if (!cache.isPersonal_user()) {
                item2.add(new MenuItemBean(MenuItemBean.MenuType.normal).setText(getString(R.string.insidemember)).setImageResNormal(R.drawable.vector_plus_invite_corporate_member));
            }
            item2.add(new MenuItemBean(MenuItemBean.MenuType.normal).setText(getString(R.string.outside_member)).setImageResNormal(R.drawable.vector_plus_invite_external_member));
            binder.addGroup(item1, item2);
        }

        // Cancel is built with the plain text constructor here rather than with MenuType.cancel.
        MenuItemBean cancel = new MenuItemBean(getString(R.string.cancel));
        binder.setCancelItem(cancel);
        BottomSlidingNewDialog dialog = new BottomSlidingNewDialog(context).setViewHolderBinder(binder);
        return dialog;
    }

    /**
     * Filter list of message types with one row checked. The checked row is the one matching the
     * given type; with a null type no row is checked, because every check calls equals on the
     * constant with the argument.
     */
    public BottomSlidingNewDialog createMessageTypeDialog(MessageType type) {
        UserInfo cache = SettingProvider.getContact(context);
        BottomSlidingNewDialog.ViewHolderBinder binder = createBinder();
        List<MenuItemBean> menuItems = new ArrayList<>();
        // Rows are checkable, so createBinder's adapter is needed to draw them.
        menuItems.add(new CheckableMenuItemBean(getString(R.string.menu_all_message)).setChecked(MessageType.all.equals(type)).setGravity(Gravity.CENTER));
        menuItems.add(new CheckableMenuItemBean(getString(R.string.menu_comment_message)).setChecked(MessageType.comment.equals(type)).setGravity(Gravity.CENTER));
        // Share and review rows exist only for non-personal users, and review also needs
        // isReviewEnable.
        if (!cache.isPersonal_user()) {
            menuItems.add(new CheckableMenuItemBean(getString(R.string.menu_share_message)).setChecked(MessageType.share_link.equals(type)).setGravity(Gravity.CENTER));
            if (cache.isReviewEnable()) {
                menuItems.add(new CheckableMenuItemBean(getString(R.string.menu_review_message)).setChecked(MessageType.review.equals(type)).setGravity(Gravity.CENTER));
            }
        }
        // Because earlier rows are conditional, indexes shift. A personal user sees all, comment,
        // follow, so follow is index 2; a non-personal user with review on sees all, comment,
        // share, review, follow, so follow is index 4.
        menuItems.add(new CheckableMenuItemBean(getString(R.string.menu_follow_message)).setChecked(MessageType.follow.equals(type)).setGravity(Gravity.CENTER));
        menuItems.add(new CheckableMenuItemBean(getString(R.string.menu_collab_message)).setChecked(MessageType.collab.equals(type)).setGravity(Gravity.CENTER));
        // One row stands for two types: it is checked for process_collection and for
        // process_collection_notice alike.
        menuItems.add(new CheckableMenuItemBean(getString(R.string.menu_collection_message)).setChecked(MessageType.process_collection.equals(type) || MessageType.process_collection_notice.equals(type)).setGravity(Gravity.CENTER));
        // The personal-user test comes first, so getEnterprise is not called for personal users.
        if (!cache.isPersonal_user() && cache.getEnterprise().is_behavior_review_enabled) {//是否启用了行为审查
            menuItems.add(new CheckableMenuItemBean(getString(R.string.behavior_review_message)).setChecked(MessageType.behavior_review.equals(type)).setGravity(Gravity.CENTER));
        }
        binder.addMenuItems(menuItems);
        // The cancel row is centered to match the checkable rows.
        binder.setCancelItem(new MenuItemBean(getString(R.string.cancel)).setGravity(Gravity.CENTER));

        BottomSlidingNewDialog dialog = new BottomSlidingNewDialog(context).setViewHolderBinder(binder);
        return dialog;
    }

    /**
     * Action sheet for a collection process. The send-link row is added only for anonymous
     * collections, so "edit" is index 0 or 1 depending on is_anonymous.
     */
    public BottomSlidingNewDialog createCollectionMenuDialog(CollectionProcess collectionProcess) {
        BottomSlidingNewDialog.ViewHolderBinder binder = new BottomSlidingNewDialog.ViewHolderBinder(context);
        List<MenuItemBean> menuItems = new ArrayList<>();
        if (collectionProcess.is_anonymous) {
            menuItems.add(new MenuItemBean(getString(R.string.send_colleciton_link)).setGravity(Gravity.CENTER).setTextColor(ContextCompat.getColor(context, R.color.application_theme_color)));
        }
        menuItems.add(new MenuItemBean(getString(R.string.edit_collection)).setGravity(Gravity.CENTER).setTextColor(ContextCompat.getColor(context, R.color.application_theme_color)));
        // "Stop" uses color_10, the same color used for the close, delete and close-review rows
        // elsewhere in this class.
        menuItems.add(new MenuItemBean(getString(R.string.stop_collection)).setGravity(Gravity.CENTER).setTextColor(ContextCompat.getColor(context, R.color.color_10)));
        binder.addMenuItems(menuItems);
        // A cancel item of type cancel, centered.
        binder.setCancelItem(new MenuItemBean(MenuItemBean.MenuType.cancel).setGravity(Gravity.CENTER).setText(getString(R.string.cancel)));
        BottomSlidingNewDialog dialog = new BottomSlidingNewDialog(context).setViewHolderBinder(binder);
        return dialog;
    }

    /**
     * Action sheet for a share link, with two or three rows: an optional send row, then edit, then
     * close.
     */
    public BottomSlidingNewDialog createShareMenuDialog(ShareProcess shareProcess) {
        BottomSlidingNewDialog.ViewHolderBinder binder = new BottomSlidingNewDialog.ViewHolderBinder(context);
        List<MenuItemBean> menuItemBeans = new ArrayList<>();
        MenuItemBean sendShare;
        // The access string is compared with Access.collaborators without regard to case, so
        // "Collaborators" and "collaborators" both take this branch.
        if (shareProcess.share_link.access.equalsIgnoreCase(Access.collaborators.getValue())) {
            // For collaborator-only links, the send-notification row appears only on the pro
            // functional plan; on other plans no send row is added and "edit" becomes index 0.
            if (EnterpriseInfo.FuncType.isType(AppDataCache.getUserInfo().getEnterprise().plan_functional_type, EnterpriseInfo.FuncType.pro)) {
                sendShare = new MenuItemBean(getString(R.string.send_notification));
                menuItemBeans.add(sendShare.setGravity(Gravity.CENTER).setTextColor(ContextCompat.getColor(context, R.color.application_theme_color)));
            }
        } else {
            // Every other access value gets a send-link row at index 0.
            sendShare = new MenuItemBean(getString(R.string.send_link));
            menuItemBeans.add(sendShare.setGravity(Gravity.CENTER).setTextColor(ContextCompat.getColor(context, R.color.application_theme_color)));
        }
        // Edit and close are always present, after the optional send row.
        menuItemBeans.add(new MenuItemBean(getString(R.string.edit_share_link)).setGravity(Gravity.CENTER).setTextColor(ContextCompat.getColor(context, R.color.application_theme_color)));
        menuItemBeans.add(new MenuItemBean(getString(R.string.close_share_link)).setGravity(Gravity.CENTER).setTextColor(ContextCompat.getColor(context, R.color.color_10)));
        binder.addMenuItems(menuItemBeans);
        binder.setCancelItem(new MenuItemBean(MenuItemBean.MenuType.cancel).setGravity(Gravity.CENTER).setText(getString(R.string.cancel)));
        BottomSlidingNewDialog dialog = new BottomSlidingNewDialog(context).setViewHolderBinder(binder);
        return dialog;
    }

    /**
     * Sort menu with the extra multiple-select row; it is createSortOptionsDialog with isCanMulti
     * set to true.
     */
    public BottomSlidingNewDialog createSortDialog(BaseItemSort sort) {
        return createSortOptionsDialog(true, sort);
    }


    /**
     * Confirmation sheet for deleting a contact. A custom header explains the deletion, and there
     * is a confirm-type delete row and a cancel row; there are no list rows.
     */
    public BottomSlidingNewDialog createDeleteContactDialog(final Contact contact) {
        BottomSlidingNewDialog.ViewHolderBinder binder = new BottomSlidingNewDialog.ViewHolderBinder(context) {
            @Override
            protected void initHeader(FrameLayout mHeaderContainer, ViewGroup mContextView) {
                // The header is inflated from its own layout and filled in when the binder calls
                // initHeader.
                View rootView = LayoutInflater.from(context).inflate(R.layout.layout_delete_user, null);
                TextView titleTv = (TextView) rootView.findViewById(R.id.title);
                // The label is the contact name, followed by the email in parentheses only when
                // the contact logs in by email; otherwise it is the name alone.
                String email = new StringBuilder(contact.getName())
                        .append(contact.isLoginByEmail() ? "(" + contact.getEmail() + ")" : "").toString();
                // The confirm text is formatted with two arguments: the label built above and the
                // app name.
                titleTv.setText(String.format(getString(R.string.tips_contact_delete_confirm), email, getString(R.string.app_name)));
                ((TextView) rootView.findViewById(R.id.tips_contact_delete_subtitle)).setText(R.string.tips_contact_delete_subtitle);
                mHeaderContainer.addView(rootView);
            }
        };
        // Delete is set as the confirm item, not as a list row, and is colored with
        // swipe_button_bg_delete.
        binder.setConfirmItem(new MenuItemBean(getString(R.string.delete)).setMenuType(MenuItemBean.MenuType.confirm).setGravity(Gravity.CENTER).setTextColor(context.getResources().getColor(R.color.swipe_button_bg_delete)));
        binder.setCancelItem(new MenuItemBean(getString(R.string.cancel)).setGravity(Gravity.CENTER));
        return new BottomSlidingNewDialog(context).setViewHolderBinder(binder);
    }

    /**
     * Shortcut to createMenuDialog from plain strings. A null or empty title, confirm or cancel
     * string drops that part entirely, because TextUtils.isEmpty treats null and "" alike and
     * createMenuDialog skips null beans.
     */
    public BottomSlidingNewDialog createConfirmDialog(String title, String confirm, String cancel, MenuItemBean... otherItems) {
        // The title is centered and uses the subtitle color, so it reads as a prompt rather than
        // an action.
        MenuItemBean titleBean = !TextUtils.isEmpty(title) ? new MenuItemBean(MenuItemBean.MenuType.title).setText(title).setGravity(Gravity.CENTER)
                .setTextColor(ContextCompat.getColor(context, R.color.apapter_item_subtitle)) : null;
        MenuItemBean cancelBean = !TextUtils.isEmpty(cancel) ? new MenuItemBean(MenuItemBean.MenuType.cancel).setGravity(Gravity.CENTER).setText(cancel) : null;
        // Confirm and cancel get their MenuType here, and otherItems pass through unchanged as
        // list rows.
        return createMenuDialog(titleBean, !TextUtils.isEmpty(confirm) ? new MenuItemBean(MenuItemBean.MenuType.confirm).setGravity(Gravity.CENTER).setText(confirm) : null,
                cancelBean, otherItems);
    }


    /**
     * Single-choice list: "my company" first, then one checkable row per coactor. coactorList must
     * be non-null; an empty list gives just the "my company" row.
     */
    public BottomSlidingNewDialog createCoactorSelectDialog(List<DataTypes.ExternalCoactor> coactorList, DataTypes.ExternalCoactor selectedItem, boolean allowMyCompany) {
        List<MenuItemBean> menuItemBeans = new ArrayList<>();
        // "My company" is checked only when allowMyCompany is true and no coactor is selected.
        // With allowMyCompany false and a null selection, nothing is checked.
        menuItemBeans.add(new CheckableMenuItemBean(getString(R.string.my_company)).setGravity(Gravity.CENTER).setChecked(allowMyCompany && (selectedItem == null)));
        for (DataTypes.ExternalCoactor coactor : coactorList) {
            // Selection is matched through ExternalCoactor.equals, so if two list entries are
            // equal to selectedItem, both rows show as checked.
            menuItemBeans.add(new CheckableMenuItemBean(coactor.getName()).setGravity(Gravity.CENTER).setChecked(coactor.equals(selectedItem)));
        }

        // createBinder is used because every row is checkable; the coactor at list index i is at
        // row position i + 1.
        BottomSlidingNewDialog.ViewHolderBinder binder = createBinder();
        binder.addMenuItems(menuItemBeans);
        binder.setCancelItem(new MenuItemBean(getString(R.string.cancel)).setGravity(Gravity.CENTER));
        BottomSlidingNewDialog dialog = new BottomSlidingNewDialog(context).setViewHolderBinder(binder);
        return dialog;
    }

    /**
     * Photo source sheet: album at index 0, camera at index 1, and scan at index 2 when allowed,
     * then cancel.
     */
    public BottomSlidingNewDialog createPhotoSourceDialog(boolean canScan) {
        ArrayList<MenuItemBean> menuItemBeens = new ArrayList<>();
        menuItemBeens.add(new MenuItemBean(getString(R.string.photo)).setTextColor(ContextCompat.getColor(context, R.color.color_1)).setGravity(Gravity.CENTER));
        menuItemBeens.add(new MenuItemBean(getString(R.string.take_photo)).setTextColor(ContextCompat.getColor(context, R.color.color_1)).setGravity(Gravity.CENTER));
        // Scan needs both the caller's canScan and the cached user's document-scan support; either
        // being false hides it.
        if (canScan && AppDataCache.getUserInfo().isSupportDocScan()) {
            menuItemBeens.add(new MenuItemBean(getString(R.string.scan)).setTextColor(ContextCompat.getColor(context, R.color.color_1)).setGravity(Gravity.CENTER));
        }
        BottomSlidingNewDialog.ViewHolderBinder binder = new BottomSlidingNewDialog.ViewHolderBinder(context);
        binder.addMenuItems(menuItemBeens);
        MenuItemBean menuItemBean = new MenuItemBean(MenuItemBean.MenuType.cancel);
        menuItemBean.setText(context.getString(R.string.cancel));
        binder.setCancelItem(menuItemBean);
        BottomSlidingNewDialog dialog = new BottomSlidingNewDialog(context).setViewHolderBinder(binder);
        return dialog;
    }

    /**
     * Sort chooser with three sortable checkable rows (time, name, size), optionally followed by a
     * multiple-select row.
     */
    public BottomSlidingNewDialog createSortOptionsDialog(boolean isCanMulti, BaseItemSort sort) {
        BottomSlidingNewDialog.ViewHolderBinder binder = createBinder();

        List<MenuItemBean> menuItems = new ArrayList<>();
        // setSortable marks the rows as sort options; the order set below is applied to all three
        // rows alike.
        CheckableMenuItemBean bySort = new CheckableMenuItemBean(getString(R.string.file_sort_by_time)).setSortable(true).setGravity(Gravity.CENTER);
        CheckableMenuItemBean byName = new CheckableMenuItemBean(getString(R.string.file_sort_by_name)).setSortable(true).setGravity(Gravity.CENTER);
        CheckableMenuItemBean bySize = new CheckableMenuItemBean(getString(R.string.file_sort_by_size)).setSortable(true).setGravity(Gravity.CENTER);
        //这里有高亮选中的逻辑
        if (sort != null) {
            // Only one row is checked: name for name, size for size, and time for every other type
            // value.
            switch (sort.type) {
                case name:
                    bySort.setChecked(false);
                    byName.setChecked(true);
                    bySize.setChecked(false);
                    break;
                case size:
                    bySort.setChecked(false);
                    byName.setChecked(false);
                    bySize.setChecked(true);
                    break;
                default:
                    bySort.setChecked(true);
                    byName.setChecked(false);
                    bySize.setChecked(false);
                    break;
            }

            // Orders are set together: asc gives asc on all three rows, and any other order value
            // gives desc.
            switch (sort.order) {
                case asc:
                    bySort.setOrder(Sort.Order.asc);
                    byName.setOrder(Sort.Order.asc);
                    bySize.setOrder(Sort.Order.asc);
                    break;
                default:
                    bySort.setOrder(Sort.Order.desc);
                    byName.setOrder(Sort.Order.desc);
                    bySize.setOrder(Sort.Order.desc);
                    break;
            }
        }

        // Fixed positions: time is 0, name is 1, size is 2, and multiple select is 3 when present.
        menuItems.add(bySort);
        menuItems.add(byName);
        menuItems.add(bySize);

        // The multiple-select row is a plain MenuItemBean, not a checkable row, so it never shows
        // a check state.
        if (isCanMulti) {
            menuItems.add(new MenuItemBean(getString(R.string.multiple_select)).setGravity(Gravity.CENTER));
        }
        binder.addMenuItems(menuItems);
        // The cancel text here is left at the bean's default gravity, unlike most other dialogs in
        // this class.
        binder.setCancelItem(new MenuItemBean(getString(R.string.cancel)));
        BottomSlidingNewDialog dialog = new BottomSlidingNewDialog(context).setViewHolderBinder(binder);
        return dialog;

    }

    /**
     * File action sheet with up to four rows in a fixed order: origin, update, delete, history,
     * each present only if its flag is set. With every flag false, only cancel is shown. Positions
     * depend on the flags: with only update and history set, history is index 1.
     */
    public BottomSlidingNewDialog createFileActionDialog(boolean showOrigin, boolean showUpdate, boolean showDelete, boolean showHistory) {
        BottomSlidingNewDialog.ViewHolderBinder binder = new BottomSlidingNewDialog.ViewHolderBinder(context);
        List<MenuItemBean> menuItemBeans = new ArrayList<>();
        if (showOrigin) {
            menuItemBeans.add(new MenuItemBean(getString(R.string.view_origin_file)).setGravity(Gravity.CENTER));
        }
        if (showUpdate) {
            menuItemBeans.add(new MenuItemBean(getString(R.string.update_to_newest)).setGravity(Gravity.CENTER));
        }
        if (showDelete) {
            // Delete is the only row here colored with color_10.
            menuItemBeans.add(new MenuItemBean(getString(R.string.delete_file)).setGravity(Gravity.CENTER).setTextColor(ContextCompat.getColor(context, R.color.color_10)));
        }
        if (showHistory) {
            menuItemBeans.add(new MenuItemBean(getString(R.string.history_version_committed)).setGravity(Gravity.CENTER));
        }
        binder.addMenuItems(menuItemBeans);
        binder.setCancelItem(new MenuItemBean(MenuItemBean.MenuType.cancel).setGravity(Gravity.CENTER).setText(getString(R.string.cancel)));
        return new BottomSlidingNewDialog(context).setViewHolderBinder(binder);
    }

    /**
     * The same "new" group as createFolderMenuDialog but with no permission check. The rows run
     * from folder through upload, 4 to 7 of them depending on scan support and the doc/spreadsheet
     * setting.
     */
    public BottomSlidingNewDialog createNewItemDialog() {
        BottomSlidingNewDialog.ViewHolderBinder binder = new BottomSlidingNewDialog.ViewHolderBinder(context);
        MenuItemBean groupItemBean = new MenuItemBean(MenuItemBean.MenuType.group).setText(getString(R.string.new_create)).setTextColor(context.getResources().getColor(R.color.slidmenu_group_text));
        ArrayList<MenuItemBean> normalItems = new ArrayList<>();
        normalItems.add(new MenuItemBean(MenuItemBean.MenuType.normal).setText(getString(R.string.create_folder)).setImageResNormal(R.drawable.vector_plus_new_folder));
        normalItems.add(new MenuItemBean(MenuItemBean.MenuType.normal).setText(getString(R.string.photo)).setImageResNormal(R.drawable.vector_plus_new_img));
        normalItems.add(new MenuItemBean(MenuItemBean.MenuType.normal).setText(getString(R.string.take_photo)).setImageResNormal(R.drawable.vector_plus_new_photo));
        // Scan availability comes from AppDataCache's user.
        if (AppDataCache.getUserInfo().isSupportDocScan()) {
            normalItems.add(new MenuItemBean(MenuItemBean.MenuType.normal).setText(getString(R.string.scan)).setImageResNormal(R.drawable.vector_plus_document_scan));
        }
        // The doc/spreadsheet switch is read from SettingProvider each time this dialog is built.
        if (SettingProvider.getContact(context).isYiQiXieEnable()) {

            normalItems.add(new MenuItemBean(MenuItemBean.MenuType.normal).setText(getString(R.string.yiqixie_doc)).setImageResNormal(R.drawable.vector_plus_new_ydoc));
            normalItems.add(new MenuItemBean(MenuItemBean.MenuType.normal).setText(getString(R.string.yiqixie_excel)).setImageResNormal(R.drawable.vector_plus_new_yxls));
        }

        normalItems.add(new MenuItemBean(MenuItemBean.MenuType.normal).setText(getString(R.string.uploadfile)).setImageResNormal(R.drawable.vector_plus_new_upload));

        binder.addGroup(groupItemBean, normalItems);
        // Cancel is built with the text constructor and has no MenuType.
        binder.setCancelItem(new MenuItemBean(getString(R.string.cancel)));
        BottomSlidingNewDialog dialog = new BottomSlidingNewDialog(context).setViewHolderBinder(binder);
        return dialog;
    }


    /**
     * Two-row single choice. membersOnly true checks "direct members" at index 1; false checks
     * "all members" at index 0. Exactly one row is always checked.
     */
    public BottomSlidingNewDialog createMemberScopeDialog(boolean membersOnly) {
        BottomSlidingNewDialog.ViewHolderBinder binder = createBinder();
        List<MenuItemBean> menuItems = new ArrayList<>();
        menuItems.add(new CheckableMenuItemBean(getString(R.string.all_members)).setChecked(!membersOnly).setGravity(Gravity.CENTER));
        menuItems.add(new CheckableMenuItemBean(getString(R.string.direct_members)).setChecked(membersOnly).setGravity(Gravity.CENTER));
        binder.addMenuItems(menuItems);
        binder.setCancelItem(new MenuItemBean(getString(R.string.cancel)));
        BottomSlidingNewDialog dialog = new BottomSlidingNewDialog(context).setViewHolderBinder(binder);
        return dialog;
    }

    /**
     * Asks whether to keep the current edits: save at index 0, not save at index 1, a centered
     * subtitle-colored title above them, and a cancel item.
     */
    public BottomSlidingNewDialog createSaveConfirmDialog() {
        BottomSlidingNewDialog.ViewHolderBinder binder = new BottomSlidingNewDialog.ViewHolderBinder(context);
        List<MenuItemBean> menuItems = new ArrayList<>();
        menuItems.add(new MenuItemBean(getString(R.string.save)).setGravity(Gravity.CENTER));
        menuItems.add(new MenuItemBean(getString(R.string.not_save)).setGravity(Gravity.CENTER));
        binder.addMenuItems(menuItems);

        binder.setTitleItem(new MenuItemBean(MenuItemBean.MenuType.title)
                .setText(getString(R.string.save_current_edit_or_not))
                .setGravity(Gravity.CENTER)
                .setTextColor(ContextCompat.getColor(context, R.color.apapter_item_subtitle)));

        binder.setCancelItem(new MenuItemBean(MenuItemBean.MenuType.cancel).setGravity(Gravity.CENTER).setText(getString(R.string.cancel)));

        return new BottomSlidingNewDialog(context).setViewHolderBinder(binder);
    }

    /**
     * Message row actions. When read is true, only delete is shown at index 0; when false, mark as
     * read is index 0 and delete is index 1.
     */
    public BottomSlidingNewDialog createMarkReadDialog(boolean read) {
        BottomSlidingNewDialog.ViewHolderBinder binder = new BottomSlidingNewDialog.ViewHolderBinder(context);
        List<MenuItemBean> menuItems = new ArrayList<>();
        if (!read) {
            menuItems.add(new MenuItemBean(getString(R.string.mark_as_read)).setGravity(Gravity.CENTER));
        }

        menuItems.add(new MenuItemBean(getString(R.string.delete)).setGravity(Gravity.CENTER));

        binder.addMenuItems(menuItems);
        binder.setCancelItem(new MenuItemBean(getString(R.string.cancel)).setGravity(Gravity.CENTER));
        BottomSlidingNewDialog dialog = new BottomSlidingNewDialog(context).setViewHolderBinder(binder);
        return dialog;
    }


    /**
     * A single remove row in the theme color, plus cancel.
     */
    public BottomSlidingNewDialog createRemoveUserDialog() {
        BottomSlidingNewDialog.ViewHolderBinder binder = new BottomSlidingNewDialog.ViewHolderBinder(context);
        List<MenuItemBean> menuItems = new ArrayList<>();

        menuItems.add(new MenuItemBean(getString(R.string.remove_user)).setGravity(Gravity.CENTER).setTextColor(ContextCompat.getColor(context, R.color.application_theme_color)));
        binder.addMenuItems(menuItems);
        binder.setCancelItem(new MenuItemBean(MenuItemBean.MenuType.cancel).setGravity(Gravity.CENTER).setText(getString(R.string.cancel)));
        BottomSlidingNewDialog dialog = new BottomSlidingNewDialog(context).setViewHolderBinder(binder);
        return dialog;
    }


    /**
     * Share channel picker drawn as a four-column icon grid. The colleague row appears only when
     * canColleague is true, and the WeChat, QQ and DingTalk rows only when CustomizedInfo enables
     * them.
     */
    public BottomSlidingNewDialog createShareChannelDialog(final boolean canColleague) {
        BottomSlidingNewDialog.ViewHolderBinder binder = new BottomSlidingNewDialog.ViewHolderBinder(context) {
            @Override
            protected void initRecyclerView(RecyclerView mRecycleView) {
                // Four columns: with every channel on, the seven icons fill one row of 4 and a
                // second row of 3.
                mRecycleView.setLayoutManager(new GridLayoutManager(context, 4));
                // The grid gets 12dp of padding on the left, top and right and 15dp at the bottom.
                mRecycleView.setPadding(SystemHelper.dipToPx(context, 12F), SystemHelper.dipToPx(context, 12F), SystemHelper.dipToPx(context, 12F), SystemHelper.dipToPx(context, 15F));
            }

            @Override
            protected void initAdapter(MenuItemAdapter mAdapter, ItemClickListener<MenuItemBean> itemClickListener) {
                MenuGroupItemDelegate menuGroupItemDelegate = new MenuGroupItemDelegate(context);
                menuGroupItemDelegate.setOnItemClickListener(itemClickListener);
                MenuGridItemDelegate menuGridItemDelegate = new MenuGridItemDelegate(context);
                menuGridItemDelegate.setOnItemClickListener(itemClickListener);

                mAdapter.addDelegate(menuGroupItemDelegate);
                mAdapter.addDelegate(menuGridItemDelegate);
                mAdapter.setItems(menuItemList);
            }
        };
        // One color is resolved once and shared by every channel label.
        int color = ContextCompat.getColor(context, R.color.color_4);
        List<MenuItemBean> menuItems = new ArrayList<>();
        if (canColleague) {
            menuItems.add(new MenuItemBean(getString(R.string.colleague)).setImageResNormal(R.drawable.send_colleague).setTextColor(color));
        }

        // Each third-party channel depends on its own CustomizedInfo switch, checked
        // independently, so any subset can appear.
        if (CustomizedInfo.isWeChatEnabled()) {//微信
            menuItems.add(new MenuItemBean(getString(R.string.wechat)).setImageResNormal(R.drawable.send_wx).setTextColor(color));
        }

        if (CustomizedInfo.isQQEnabled()) {//QQ
            menuItems.add(new MenuItemBean(getString(R.string.QQ)).setImageResNormal(R.drawable.send_qq).setTextColor(color));
        }

        if (CustomizedInfo.isDingDingEnabled()) {//钉钉
            menuItems.add(new MenuItemBean(getString(R.string.dingding)).setImageResNormal(R.drawable.send_dingding).setTextColor(color));
        }

        // SMS, email and copy link are always added last, so the grid is never empty.
        menuItems.add(new MenuItemBean(getString(R.string.sms)).setImageResNormal(R.drawable.send_sms).setTextColor(color));
        menuItems.add(new MenuItemBean(getString(R.string.email)).setImageResNormal(R.drawable.send_email).setTextColor(color));
        menuItems.add(new MenuItemBean(getString(R.string.copy_url)).setImageResNormal(R.drawable.share_copy).setTextColor(color));
        binder.addMenuItems(menuItems);
        binder.setCancelItem(new MenuItemBean(MenuItemBean.MenuType.cancel).setGravity(Gravity.CENTER).setText(getString(R.string.cancel)));
        // Grid style on, with divider height 0 and dividers disabled, so the cells sit without
        // separators.
        binder.setGridStyle(true)
                .setDividerHeight(0)
                .setDividerEnabled(false);
        BottomSlidingNewDialog dialog = new BottomSlidingNewDialog(context).setViewHolderBinder(binder);

        return dialog;
    }


    /**
     * A single delete row in color_10, plus cancel.
     */
    public BottomSlidingNewDialog createDeleteDialog() {
        BottomSlidingNewDialog.ViewHolderBinder binder = new BottomSlidingNewDialog.ViewHolderBinder(context);
        final List<MenuItemBean> menuItems = new ArrayList<>();
        menuItems.add(new MenuItemBean(getString(R.string.delete)).setGravity(Gravity.CENTER).setTextColor(ContextCompat.getColor(context, R.color.color_10)));
        binder.addMenuItems(menuItems);
        binder.setCancelItem(new MenuItemBean(MenuItemBean.MenuType.cancel).setGravity(Gravity.CENTER).setText(getString(R.string.cancel)));
        BottomSlidingNewDialog dialog = new BottomSlidingNewDialog(context).setViewHolderBinder(binder);
        return dialog;
    }


    /**
     * Same channel grid as createShareChannelDialog without the colleague entry, plus a title row
     * for sending the collection link.
     */
    public BottomSlidingNewDialog createShareChannelWithTitleDialog() {
        BottomSlidingNewDialog.ViewHolderBinder binder = new BottomSlidingNewDialog.ViewHolderBinder(context) {
            @Override
            protected void initRecyclerView(RecyclerView mRecycleView) {
                mRecycleView.setLayoutManager(new GridLayoutManager(context, 4));
                // There is no horizontal padding here, unlike the 12dp sides in
                // createShareChannelDialog; the vertical values are the same 12dp top and 15dp
                // bottom.
                mRecycleView.setPadding(0, SystemHelper.dipToPx(context, 12F), 0, SystemHelper.dipToPx(context, 15F));
            }

            @Override
            protected void initAdapter(MenuItemAdapter mAdapter, ItemClickListener<MenuItemBean> itemClickListener) {
                MenuGroupItemDelegate menuGroupItemDelegate = new MenuGroupItemDelegate(context);
                menuGroupItemDelegate.setOnItemClickListener(itemClickListener);
                MenuGridItemDelegate menuGridItemDelegate = new MenuGridItemDelegate(context);
                menuGridItemDelegate.setOnItemClickListener(itemClickListener);

                mAdapter.addDelegate(menuGroupItemDelegate);
                mAdapter.addDelegate(menuGridItemDelegate);
                mAdapter.setItems(menuItemList);
            }
        };
        int color = ContextCompat.getColor(context, R.color.color_4);
        List<MenuItemBean> menuItems = new ArrayList<>();
        // The channel switches are applied exactly as in createShareChannelDialog.
        if (CustomizedInfo.isWeChatEnabled()) {
            menuItems.add(new MenuItemBean(getString(R.string.wechat)).setImageResNormal(R.drawable.send_wx).setTextColor(color));
        }

        if (CustomizedInfo.isQQEnabled()) {
            menuItems.add(new MenuItemBean(getString(R.string.QQ)).setImageResNormal(R.drawable.send_qq).setTextColor(color));
        }

        if (CustomizedInfo.isDingDingEnabled()) {
            menuItems.add(new MenuItemBean(getString(R.string.dingding)).setImageResNormal(R.drawable.send_dingding).setTextColor(color));
        }

        menuItems.add(new MenuItemBean(getString(R.string.sms)).setImageResNormal(R.drawable.send_sms).setTextColor(color));
        menuItems.add(new MenuItemBean(getString(R.string.email)).setImageResNormal(R.drawable.send_email).setTextColor(color));
        menuItems.add(new MenuItemBean(getString(R.string.copy_url)).setImageResNormal(R.drawable.share_copy).setTextColor(color));
        binder.addMenuItems(menuItems);
        binder.setCancelItem(new MenuItemBean(MenuItemBean.MenuType.cancel).setGravity(Gravity.CENTER).setText(getString(R.string.cancel)));
        // The title uses color_1 at text size 16, so it reads as a heading rather than a greyed
        // prompt.
        binder.setTitleItem(new MenuItemBean(MenuItemBean.MenuType.title)
                .setText(getString(R.string.send_colleciton_link))
                .setGravity(Gravity.CENTER)
                .setTextColor(ContextCompat.getColor(context, R.color.color_1)).setTextSize(16));
        // The divider height is set to 1dp but dividers are then disabled, and grid style is not
        // turned on in this dialog.
        binder.setDividerHeight(SystemHelper.dipToPx(context, 1F))
                .setDividerEnabled(false);
        BottomSlidingNewDialog dialog = new BottomSlidingNewDialog(context).setViewHolderBinder(binder);
        return dialog;
    }


    /**
     * Upload source picker drawn as a four-column grid with its own cell layout: app files, album,
     * camera and local file, which fill exactly one row.
     */
    public BottomSlidingNewDialog createUploadDialog() {
        BottomSlidingNewDialog.ViewHolderBinder binder = new BottomSlidingNewDialog.ViewHolderBinder(context) {
            @Override
            protected void initRecyclerView(RecyclerView mRecycleView) {
                mRecycleView.setLayoutManager(new GridLayoutManager(context, 4));
                // The grid gets 20dp of padding on the left and right and none at the top or
                // bottom.
                int padding20Dp = SystemHelper.dipToPx(context, 20F);
                mRecycleView.setPadding(padding20Dp, 0, padding20Dp, 0);
            }

            @Override
            protected void initAdapter(MenuItemAdapter mAdapter, ItemClickListener<MenuItemBean> itemClickListener) {
                MenuGroupItemDelegate groupDelegate = new MenuGroupItemDelegate(context);
                groupDelegate.setOnItemClickListener(itemClickListener);
                // This grid delegate is given its own cell layout, unlike the share grids, which
                // use the delegate's default.
                MenuGridItemDelegate gridDelegate = new MenuGridItemDelegate(context, R.layout.layout_menu_collection_upload);
                gridDelegate.setOnItemClickListener(itemClickListener);

                mAdapter.addDelegate(groupDelegate);
                mAdapter.addDelegate(gridDelegate);
                mAdapter.setItems(menuItemList);
            }
        };
        int color = ContextCompat.getColor(context, R.color.color_4);
        List<MenuItemBean> menuItems = new ArrayList<>();
        // The first label is formatted with the app name through getFormattedString.
        menuItems.add(new MenuItemBean(getFormattedString(R.string.select_yifangyun_file, getString(R.string.app_name))).setImageResNormal(R.drawable.vector_upload_local_file).setTextColor(color));
        menuItems.add(new MenuItemBean(getString(R.string.photo)).setImageResNormal(R.drawable.vector_upload_album).setTextColor(color));
        menuItems.add(new MenuItemBean(getString(R.string.take_photo)).setImageResNormal(R.drawable.vector_upload_camera).setTextColor(color));
        menuItems.add(new MenuItemBean(getString(R.string.local_file)).setImageResNormal(R.drawable.vector_upload_collection_local_file).setTextColor(color));
        binder.addMenuItems(menuItems);
        binder.setCancelItem(new MenuItemBean(MenuItemBean.MenuType.cancel).setGravity(Gravity.CENTER).setText(getString(R.string.cancel)));
        // Grid style on with no dividers, as in createShareChannelDialog.
        binder.setGridStyle(true)
                .setDividerHeight(0)
                .setDividerEnabled(false);
        BottomSlidingNewDialog dialog = new BottomSlidingNewDialog(context).setViewHolderBinder(binder);
        return dialog;
    }


    /**
     * Two centered rows in the theme color, internal member at index 0 and external member at
     * index 1, plus a cancel item of type cancel.
     */
    public BottomSlidingNewDialog createInviteMemberDialog() {
        ArrayList<MenuItemBean> menuItemList = new ArrayList<>();
        menuItemList.add(new MenuItemBean(MenuItemBean.MenuType.normal).setText(getString(R.string.insidemember)).setTextColor(ContextCompat.getColor(context, R.color.application_theme_color)).setGravity(Gravity.CENTER));
        menuItemList.add(new MenuItemBean(MenuItemBean.MenuType.normal).setText(getString(R.string.outside_member)).setTextColor(ContextCompat.getColor(context, R.color.application_theme_color)).setGravity(Gravity.CENTER));
        BottomSlidingNewDialog.ViewHolderBinder binder = new BottomSlidingNewDialog.ViewHolderBinder(context);
        binder.addMenuItems(menuItemList);
        MenuItemBean menuItemBean = new MenuItemBean(MenuItemBean.MenuType.cancel);
        menuItemBean.setText(context.getString(R.string.cancel));
        binder.setCancelItem(menuItemBean);
        BottomSlidingNewDialog dialog = new BottomSlidingNewDialog(context).setViewHolderBinder(binder);
        return dialog;
    }


    /**
     * Edit-visitor row at index 0, and a close-review row in color_10 at index 1, plus cancel.
     */
    public BottomSlidingNewDialog createVisitorReviewDialog() {
        BottomSlidingNewDialog.ViewHolderBinder binder = new BottomSlidingNewDialog.ViewHolderBinder(context);
        final List<MenuItemBean> menuItems = new ArrayList<>();
        menuItems.add(new MenuItemBean(getString(R.string.edit_visitor)).setGravity(Gravity.CENTER));
        menuItems.add(new MenuItemBean(getString(R.string.close_review)).setGravity(Gravity.CENTER).setTextColor(ContextCompat.getColor(context, R.color.color_10)));
        binder.addMenuItems(menuItems);
        binder.setCancelItem(new MenuItemBean(MenuItemBean.MenuType.cancel).setGravity(Gravity.CENTER).setText(getString(R.string.cancel)));
        BottomSlidingNewDialog dialog = new BottomSlidingNewDialog(context).setViewHolderBinder(binder);
        return dialog;
    }

    //审查相关的弹窗
    public BottomSlidingNewDialog createReviewDialog() {
        // Two plain rows, single review at index 0 and multiple review at index 1, plus a cancel
        // item of type cancel.
        BottomSlidingNewDialog.ViewHolderBinder binder = new BottomSlidingNewDialog.ViewHolderBinder(context);
        final List<MenuItemBean> menuItems = new ArrayList<>();
        menuItems.add(new MenuItemBean(getString(R.string.single_review)).setGravity(Gravity.CENTER));
        menuItems.add(new MenuItemBean(getString(R.string.muliti_review)).setGravity(Gravity.CENTER));
        binder.addMenuItems(menuItems);
        binder.setCancelItem(new MenuItemBean(MenuItemBean.MenuType.cancel).setGravity(Gravity.CENTER).setText(getString(R.string.cancel)));
        BottomSlidingNewDialog dialog = new BottomSlidingNewDialog(context).setViewHolderBinder(binder);
        return dialog;
    }

    /**
     * A single close-behavior-review row in color_10, plus a centered cancel of type cancel.
     */
    public BottomSlidingNewDialog createCloseBehaviorReviewDialog() {
        BottomSlidingNewDialog.ViewHolderBinder binder = new BottomSlidingNewDialog.ViewHolderBinder(context);
        List<MenuItemBean> menuItems = new ArrayList<>();
        menuItems.add(new MenuItemBean(getString(R.string.close_behavior_review)).setGravity(Gravity.CENTER).setTextColor(ContextCompat.getColor(context, R.color.color_10)));
        binder.addMenuItems(menuItems);
        binder.setCancelItem(new MenuItemBean(MenuItemBean.MenuType.cancel).setGravity(Gravity.CENTER).setText(getString(R.string.cancel)));
        BottomSlidingNewDialog dialog = new BottomSlidingNewDialog(context).setViewHolderBinder(binder);
        return dialog;
    }
}
