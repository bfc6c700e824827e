/*
 * Builds the ordered lists of MenuItemBean entries shown for a single item: a short
 * restore/delete/property menu, full menus for files and folders, an unzip menu for entries inside
 * an archive, and reduced or full menus for a previewed file. Each public builder parses the
 * item's permissions and asks PermissionsManager which entries apply. It then appends shared
 * pieces from private helpers in a fixed sequence, so an entry's position follows the order of the
 * calls. Some entries stay in the list but are disabled through setEnable rather than left out.
 * The current user's settings come from SettingProvider or AppDataCache.
 */
package com.cybezo.folderlist;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;

import com.coredata.core.CoreData;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.io.offline.OfflineUtils;
import com.cybezo.io.preview.PreviewUtils;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.coredata.NewOfflineItemService;
import com.cybezo.model.filecache.CybezoFileCache;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.ItemPreviewType;
import com.cybezo.model.item.PreviewType.Category;
import com.cybezo.model.permission.Permissions;
import com.cybezo.model.user.UserInfo;
import com.cybezo.model.zip.ZipInnerItem;
import com.cybezo.zjut.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ItemMenuCreator {
    /**
     * Returns at most three entries: restore when the item's permissions allow it, then one delete
     * entry, then property. The delete entry's text depends on ownership: if the contact from
     * SettingProvider equals item.owned_by it is the cleanTrash string, otherwise delete_record,
     * and both use the delete_normal colour.
     */
    public static ArrayList<MenuItemBean> buildBaseItemMenu(Context context, BaseItem item) {
        ArrayList<MenuItemBean> menuItemBeans = new ArrayList<>();
        Permissions[] permissions = item.parsePermissions();
        if (PermissionsManager.canRestore(permissions)) {
            menuItemBeans.add(new MenuItemBean(context.getString(R.string.restore)));
        }
        menuItemBeans.add((SettingProvider.getContact(context).equals(item.owned_by)
                ? new MenuItemBean(context.getString(R.string.cleanTrash)) : new MenuItemBean(context.getString(R.string.delete_record)))
                .setTextColor(ContextCompat.getColor(context, R.color.delete_normal)));
        // Property is appended unconditionally, so this menu always has at least two entries.
        menuItemBeans.add(new MenuItemBean(context.getString(R.string.property)));
        return menuItemBeans;
    }


    /**
     * Full file menu in this order: common-use toggle, share entries, comment (needs
     * item_preview), feeds, offline entries, original download and review entries, subscribe,
     * label, then the operation block with move and copy shown and print hidden.
     */
    public static ArrayList<MenuItemBean> buildFileMenu(Context context, FileItem item) {
        ArrayList<MenuItemBean> menuItemBeans = new ArrayList<>();
        Resources resources = context.getResources();
        Permissions[] permissions = item.parsePermissions();
        menuItemBeans.add(buildCommonUseItem(context, item));
        menuItemBeans.addAll(buildShareMenu(context, item, false));
        if (PermissionsManager.canPreview(permissions)) {
            menuItemBeans.add(new MenuItemBean(context.getString(R.string.comment)));
        }
        addFeedsItem(context, menuItemBeans, item);
        // Offline entries appear only when canPreviewItems accepts the single item. That check
        // also requires download permission and rules out folders, zip and yiqixie items, and
        // video or audio the user may not preview.
        if (PermissionsManager.canPreviewItems(Collections.singletonList((BaseItem) item))) {
            String offlineText;
            // For an item already offline, the update entry is added first and the toggle reads
            // cancel_offline. Otherwise only the downloaded_files_tolocal toggle is added, so this
            // block contributes one or two entries.
            if (NewOfflineItemService.instance().isItemOffline(item.id)) {
                offlineText = resources.getString(R.string.cancel_offline);
                menuItemBeans.add(new MenuItemBean(resources.getString(R.string.update)));
            } else {
                offlineText = resources.getString(R.string.downloaded_files_tolocal);
            }
            menuItemBeans.add(new MenuItemBean(offlineText));
        }
        UserInfo currentUser = SettingProvider.getContact(context);
        // Original download is hidden for yiqixie items even with download permission. The review
        // pair is added only when download is allowed and the user is not personal and has review
        // enabled.
        if (PermissionsManager.canDownload(permissions)) {
            if (!CybezoFileCache.isYiqixieItem(item)) {
                menuItemBeans.add(new MenuItemBean(resources.getString(R.string.downloaded_origin_file)));
            }
            if (!currentUser.isPersonal_user() && currentUser.isReviewEnable()) {
                menuItemBeans.add(new MenuItemBean(resources.getString(R.string.send_review)));
                menuItemBeans.add(new MenuItemBean(resources.getString(R.string.manage_my_review)));
            }

        }
        addSubscribeItem(context, menuItemBeans, item);
        menuItemBeans.add(buildLabelItem(context, item));
        // showMove true adds move and copy when permitted; showPrint false keeps print out of this
        // menu.
        menuItemBeans.addAll(buildFileOperationMenu(context, item, true, false));
        return menuItemBeans;
    }

    /**
     * Returns a single unzip entry that is always present. It is enabled only when the parent
     * archive grants item_download and is not encrypted; permissions are read from parentItem, not
     * from the inner entry.
     */
    public static ArrayList<MenuItemBean> buildUnzipMenu(Context context, FileItem parentItem, ZipInnerItem item) {
        ArrayList<MenuItemBean> menuItemBeans = new ArrayList<>();
        Permissions[] permissions = parentItem.parsePermissions();
        menuItemBeans.add(new MenuItemBean(context.getString(R.string.unzip))
                .setEnable(PermissionsManager.canDownload(permissions) && !parentItem.is_encrypted));
        return menuItemBeans;
    }


    /**
     * Folder menu, built like the file menu but with collection entries in place of comment and
     * offline entries, plus a collaboration-members entry.
     */
    public static ArrayList<MenuItemBean> buildFolderMenu(Context context, FolderItem item) {
        ArrayList<MenuItemBean> menuItemBeans = new ArrayList<>();
        Resources resources = context.getResources();
        Permissions[] permissions = item.parsePermissions();
        menuItemBeans.add(buildCommonUseItem(context, item));
        menuItemBeans.addAll(buildShareMenu(context, item, false));
        // Both collection entries need upload permission on the folder and collection enabled for
        // the user cached in AppDataCache.
        if (PermissionsManager.canUpload(permissions) && AppDataCache.getUserInfo().isCollectionEnable()) {
            menuItemBeans.add(new MenuItemBean(resources.getString(R.string.initiate_collection)));
            menuItemBeans.add(new MenuItemBean(resources.getString(R.string.manage_collections)));
        }
        addFeedsItem(context, menuItemBeans, item);

        // Only items whose isFolder returns true get the collaboration-members entry.
        if (item.isFolder()) {
            menuItemBeans.add(new MenuItemBean(resources.getString(R.string.check_collaboration_members)));
        }
        addSubscribeItem(context, menuItemBeans, item);
        menuItemBeans.add(buildLabelItem(context, item));
        menuItemBeans.addAll(buildFileOperationMenu(context, item, true, false));
        return menuItemBeans;
    }

    /**
     * Requires item_share. With onlyMyShare true the share entry is skipped and only
     * manage_my_share is added. A share-forbidden item keeps its entries but they are disabled, so
     * the result has zero, one or two entries.
     */
    private static List<MenuItemBean> buildShareMenu(Context context, BaseItem item, boolean onlyMyShare) {
        List<MenuItemBean> menuItemBeans = new ArrayList<>();
        Permissions[] permissions = item.parsePermissions();
        if (PermissionsManager.canShare(permissions)) {
            if (!onlyMyShare) {
                menuItemBeans.add(new MenuItemBean(context.getString(R.string.share))
                        .setEnable(!item.isShareForbidden()));
            }
            menuItemBeans.add(new MenuItemBean(context.getString(R.string.manage_my_share))
                    .setEnable(!item.isShareForbidden()));
        }
        return menuItemBeans;
    }

    /**
     * Shared tail of the file and folder menus: an optional lock toggle, move and copy when
     * showMove is set, delete, rename, print when showPrint is set, and property, which is always
     * last.
     */
    private static List<MenuItemBean> buildFileOperationMenu(Context context, BaseItem item, boolean showMove, boolean showPrint) {
        ArrayList<MenuItemBean> menuItemBeans = new ArrayList<>();
        Permissions[] permissions = item.parsePermissions();
        // An item locked by another user keeps move, delete and rename visible but disabled. Copy,
        // the lock toggle and property are not affected by this flag.
        boolean forbidden = PermissionsManager.isLockedByOther(item);
        FileItem file = null;
        if (item instanceof FileItem) {
            file = (FileItem) item;
            // Lock toggle, for files only. A locked file with unlockPermit gets unlock, an
            // unlocked file with lockEnable gets lock, and a locked file without unlockPermit gets
            // neither; folders skip this block.
            if (file.locked && file.unlockPermit) {
                MenuItemBean lockBean = new MenuItemBean(context.getString(R.string.unlock_file));
                menuItemBeans.add(lockBean);
            } else if (!file.locked && file.lockEnable) {
                MenuItemBean lockBean = new MenuItemBean(context.getString(R.string.lock_file));
                menuItemBeans.add(lockBean);
            }
        }
        if (showMove) {
            // canMoveItemArray requires both delete and download on the item. So a file with
            // item_download but no delete permission gets copy but not move.
            if (PermissionsManager.canMoveItemArray(context, item)) {
                menuItemBeans.add(new MenuItemBean(context.getString(R.string.move)).setEnable(!forbidden));
            }
            if (PermissionsManager.canCopy(permissions)) {
                menuItemBeans.add(new MenuItemBean(context.getString(R.string.copy)));
            }

        }

        if (PermissionsManager.canDeleteItemArray(context, item)) {
            menuItemBeans.add(new MenuItemBean(context.getString(R.string.delete)).setEnable(!forbidden));
        }

        if (PermissionsManager.canRename(permissions)) {
            menuItemBeans.add(new MenuItemBean(context.getString(R.string.rename)).setEnable(!forbidden));
        }
        // Print needs user print support, the showPrint flag, download permission, and a picture
        // or PDF item. It is disabled, not hidden, for encrypted files.
        if (AppDataCache.getUserInfo().isSupportPrint() && showPrint && PermissionsManager.canDownload(item.parsePermissions())) {
            if (CybezoFileCache.isPictureItem(item) || CybezoFileCache.isPdfItem(item)) {
                menuItemBeans.add(new MenuItemBean(context.getString(R.string.print)).setEnable(!item.is_encrypted));
            }
        }
        menuItemBeans.add(new MenuItemBean(context.getString(R.string.property)));
        return menuItemBeans;
    }

    /**
     * Secondary file menu with no common-use, comment or label entries. It takes only
     * manage_my_share from the share block and an operation block without move and copy.
     * showMoreItems turns on the image_2048 viewer, save-to-photo, print and preview-mode entries.
     */
    public static List<MenuItemBean> buildFileExtraMenu(Context context, FileItem item, boolean showMoreItems) {
        ArrayList<MenuItemBean> menuItemBeans = new ArrayList<>();
        Resources resources = context.getResources();
        Permissions[] permissions = item.parsePermissions();
        menuItemBeans.addAll(buildShareMenu(context, item, true));

        addFeedsItem(context, menuItemBeans, item);

        // The original-version entry needs preview permission and is hidden for yiqixie items.
        if (!CybezoFileCache.isYiqixieItem(item) && PermissionsManager.canPreview(permissions)) {
            menuItemBeans.add(new MenuItemBean(resources.getString(R.string.originversion)));
        }
        // Here the user comes from AppDataCache, whereas buildFileMenu and buildPreviewFileMenu
        // read it from SettingProvider.
        UserInfo currentUser = AppDataCache.getUserInfo();
        boolean download = PermissionsManager.canDownload(permissions);
        if (PermissionsManager.canPreviewItems(Collections.singletonList((BaseItem) item))) {
            String offlineText;
            if (NewOfflineItemService.instance().isItemOffline(item.id)) {
                offlineText = resources.getString(R.string.cancel_offline);
                menuItemBeans.add(new MenuItemBean(resources.getString(R.string.update)));
            } else {
                offlineText = resources.getString(R.string.downloaded_files_tolocal);
            }
            menuItemBeans.add(new MenuItemBean(offlineText));
        }
        if (download) {
            if (!CybezoFileCache.isYiqixieItem(item)) {
                menuItemBeans.add(new MenuItemBean(resources.getString(R.string.downloaded_origin_file)));
            }
            if (!currentUser.isPersonal_user() && currentUser.isReviewEnable()) {
                menuItemBeans.add(new MenuItemBean(resources.getString(R.string.send_review)));
                menuItemBeans.add(new MenuItemBean(resources.getString(R.string.manage_my_review)));
            }
        }
        addSubscribeItem(context, menuItemBeans, item);
        boolean fileInOffline = OfflineUtils.isFileOffline(item);
        // The image_2048 viewer entry is added only for a picture that is offline, when
        // showMoreItems is set and the image_2048 preview is not yet cached.
        if (CybezoFileCache.isPictureItem(item) && fileInOffline) {
            if (showMoreItems && !PreviewUtils.isPreviewCached(item, Category.image_2048)) {
                menuItemBeans.add(new MenuItemBean(resources.getString(R.string.viewer_image_2048)));
            }
        }
        // Save-to-photo needs a picture with download permission and showMoreItems set; encrypted
        // pictures keep the entry but disabled.
        if (CybezoFileCache.isPictureItem(item) && PermissionsManager.canDownload(item.parsePermissions())) {
            if (showMoreItems) {
                menuItemBeans.add(new MenuItemBean(resources.getString(R.string.save_to_photo))
                        .setEnable(!item.is_encrypted));
            }
        }
        // showMove false leaves out move and copy, while print follows showMoreItems.
        menuItemBeans.addAll(buildFileOperationMenu(context, item, false, showMoreItems));
        if (showMoreItems) {
            // The preview-mode switch is offered only when CoreData holds an ItemPreviewType
            // stored under the item's id; a null lookup adds nothing.
            ItemPreviewType previewType = CoreData.getInstance().getDao(ItemPreviewType.class).queryByKey(item.getId());
            if (previewType != null) {
                menuItemBeans.add(new MenuItemBean(resources.getString(R.string.switch_preivew_mode)));
            }
        }

        return menuItemBeans;
    }

    /**
     * Feeds are hidden only for upload-only access. With {item_upload} the entry is skipped. With
     * {item_upload, item_preview}, with a null array, or with no upload flag it is added, since
     * canUpload then returns false.
     */
    private static void addFeedsItem(Context context, List<MenuItemBean> menu, BaseItem item) {
        Permissions[] permissions = item.parsePermissions();
        boolean addFeeds = !(PermissionsManager.canUpload(permissions) && !PermissionsManager.canPreview(permissions));
        if (addFeeds) {
            menu.add(new MenuItemBean(context.getString(R.string.see_feeds)));
        }
    }

    /**
     * A frequently used item gets delete_common_use; any other item gets set_as_common_use.
     */
    private static MenuItemBean buildCommonUseItem(Context context, BaseItem item) {
        return item.is_frequently_used ?
                new MenuItemBean(context.getString(R.string.delete_common_use))
                : new MenuItemBean(context.getString(R.string.set_as_common_use));
    }

    /**
     * Preview-screen menu: the full file menu plus original version and, with showMoreItems, the
     * picture, print and preview-mode entries.
     */
    public static ArrayList<MenuItemBean> buildPreviewFileMenu(Context context, FileItem item, boolean showMoreItems) {
        ArrayList<MenuItemBean> menuItemBeans = new ArrayList<>();
        Resources resources = context.getResources();
        Permissions[] permissions = item.parsePermissions();
        menuItemBeans.add(buildCommonUseItem(context, item));
        menuItemBeans.addAll(buildShareMenu(context, item, false));

        if (PermissionsManager.canPreview(permissions)) {
            menuItemBeans.add(new MenuItemBean(context.getString(R.string.comment)));
        }
        addFeedsItem(context, menuItemBeans, item);
        if (!CybezoFileCache.isYiqixieItem(item) && PermissionsManager.canPreview(permissions)) {
            menuItemBeans.add(new MenuItemBean(resources.getString(R.string.originversion)));
        }
        if (PermissionsManager.canPreviewItems(Collections.singletonList((BaseItem) item))) {
            String offlineText;
            if (NewOfflineItemService.instance().isItemOffline(item.id)) {
                offlineText = resources.getString(R.string.cancel_offline);
                menuItemBeans.add(new MenuItemBean(resources.getString(R.string.update)));
            } else {
                offlineText = resources.getString(R.string.downloaded_files_tolocal);
            }
            menuItemBeans.add(new MenuItemBean(offlineText));
        }
        UserInfo currentUser = SettingProvider.getContact(context);
        if (PermissionsManager.canDownload(permissions)) {
            if (!CybezoFileCache.isYiqixieItem(item)) {
                menuItemBeans.add(new MenuItemBean(resources.getString(R.string.downloaded_origin_file)));
            }
            if (!currentUser.isPersonal_user() && currentUser.isReviewEnable()) {
                menuItemBeans.add(new MenuItemBean(resources.getString(R.string.send_review)));
                menuItemBeans.add(new MenuItemBean(resources.getString(R.string.manage_my_review)));
            }
        }

        addSubscribeItem(context, menuItemBeans, item);

        boolean fileInOffline = OfflineUtils.isFileOffline(item);
        if (CybezoFileCache.isPictureItem(item) && fileInOffline) {
            if (showMoreItems && !PreviewUtils.isPreviewCached(item, Category.image_2048)) {
                menuItemBeans.add(new MenuItemBean(resources.getString(R.string.viewer_image_2048)));
            }
        }
        if (CybezoFileCache.isPictureItem(item) && PermissionsManager.canDownload(item.parsePermissions())) {
            if (showMoreItems) {
                menuItemBeans.add(new MenuItemBean(resources.getString(R.string.save_to_photo)).setEnable(!item.is_encrypted));
            }
        }
        // Unlike buildFileExtraMenu, this menu keeps the label entry and passes showMove true, so
        // move and copy are included.
        menuItemBeans.add(buildLabelItem(context, item));
        menuItemBeans.addAll(buildFileOperationMenu(context, item, true, showMoreItems));
        if (showMoreItems) {
            ItemPreviewType previewType = CoreData.getInstance().getDao(ItemPreviewType.class).queryByKey(item.getId());
            if (previewType != null) {
                menuItemBeans.add(new MenuItemBean(resources.getString(R.string.switch_preivew_mode)));
            }
        }

        return menuItemBeans;
    }

    /**
     * Uses the same condition as addFeedsItem, so feeds and subscribe entries appear or disappear
     * together. The text reads unSubscribe when the item is already followed and subscribe
     * otherwise.
     */
    private static void addSubscribeItem(Context context, List<MenuItemBean> menu, BaseItem item) {
        Permissions[] permissions = item.parsePermissions();
        boolean addSubscribe = !(PermissionsManager.canUpload(permissions) && !PermissionsManager.canPreview(permissions));
        if (addSubscribe) {
            menu.add(new MenuItemBean(context.getString(item.is_follow ? R.string.unSubscribe : R.string.subscribe)));
        }
    }

    /**
     * Creates a fresh label entry on each call, so each menu holds its own bean.
     */
    private static MenuItemBean buildLabelItem(Context context, BaseItem item) {
        return new MenuItemBean(context.getString(R.string.label));
    }
}
