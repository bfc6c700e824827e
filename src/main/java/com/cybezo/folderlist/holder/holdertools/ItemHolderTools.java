/*
 * Static helpers that fill list-row views from item models: name, a date and size description, a
 * location line, a breadcrumb path, a thumbnail or type icon, and an offline badge. Most methods
 * return early when their target view is null. They show the no-permission text or icon when
 * PermissionsManager reports the item has no permissions. The offline badge works in two stages:
 * setOfflineBadge tags the view with the item and starts an OfflineRunnable. The runnable queries
 * the offline store in the background and posts the result to the UI thread, where it touches the
 * view only if the view's tag still equals the file.
 */
package com.cybezo.folderlist.holder.holdertools;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.baseutils.DataRunnable;
import com.cybezo.base.baseutils.FileIconUtils;
import com.cybezo.base.baseutils.SpannableHelper;
import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.ext.AppDebug;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.io.offline.OfflineHelper;
import com.cybezo.model.SpaceType;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.coredata.NewOfflineItemService;
import com.cybezo.model.filecache.CybezoFileCache;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.item.RecentItem;
import com.cybezo.model.user.UserInfo;
import com.cybezo.widget.view.AutoFitPathTextView;
import com.cybezo.zjut.R;

import java.util.ArrayList;
import java.util.List;

import lanronia.execute.TaskBuilder;
import lanronia.execute.process.BaseProcessable;
import lanronia.execute.process.ProcessParam;

public class ItemHolderTools {

    /**
     * Maps a space's type string to a display name; a null space, an unknown type, or a department
     * or external space without its owner object all yield an empty string.
     */
    public static String getSpaceName(Context context, SpaceType space) {
        if (space != null) {
            Resources resources = context.getResources();
            String type = space.type;
            if (SpaceType.Type.department_space.name().equals(type)) {//部门文件的space
                if (space.department != null) {
                    return space.department.getName();
                }
            } else if (SpaceType.Type.external_space.name().equals(type)) {//共享位置
                if (space.enterprise != null) {
                    return space.enterprise.name;
                } else if (space.user != null) {
                    return space.user.getName();
                }
            } else if (SpaceType.Type.personal_space.name().equals(type)) {//个人文件
                // Personal space is labelled by account kind: personal users see my_files, others
                // see personal_files.
                boolean isPersonal = SettingProvider.getContact(context).isPersonal_user();
                int resId;
                if (isPersonal) {
                    resId = R.string.my_files;
                } else {
                    resId = R.string.personal_files;
                }
                return resources.getString(resId);
            } else if (SpaceType.Type.collab_space.name().equals(type)) {//我的协作
                return context.getString(R.string.collab_about_me);
            } else if (SpaceType.Type.offline_space.name().equals(type)) {//离线数据
                return context.getString(R.string.offline);
            } else if (SpaceType.Type.trash_space.name().equals(type)) {//垃圾箱
                return context.getString(R.string.menu_trash);
            }
        }
        return "";
    }

    public static void setLocationText(Context context, BaseItem item, View container, TextView tv_location,
                                       boolean highlight) {
        if (tv_location == null) {
            return;
        }
        // A null item is treated like one without permissions and gets the no-permission text; the
        // container's visibility is not changed on this branch.
        if (item == null || PermissionsManager.hasNoPermissions(item.parsePermissions())) {
            tv_location.setText(context.getString(R.string.no_permission_item_desc));
        } else {
            List<BaseItem> path = item.getPath();
            String location;
            // Items inside a folder show the last path entry, their direct parent; top-level items
            // (parent id 0 or less) or an empty path fall back to the space name. E.g. path [A, B]
            // gives "B".
            if (item.getParent_folder_id() > 0 && path != null && !path.isEmpty()) {
                location = path.get(path.size() - 1).name;
            } else {
                location = getSpaceName(context, item.full_space);
            }
            // An empty location hides the whole container rather than showing at_where with a
            // blank.
            if (TextUtils.isEmpty(location)) {
                container.setVisibility(View.GONE);
            } else {
                container.setVisibility(View.VISIBLE);
                CharSequence text = context.getString(R.string.at_where, location);
                if (highlight) {
                    // Only the location substring inside the formatted text is coloured with the
                    // theme colour.
                    text = SpannableHelper.highlight(text, location,
                            ContextCompat.getColor(context, R.color.application_theme_color));
                }
                tv_location.setText(text);
            }
        }
    }

    public static void setThumbIcon(Context context, BaseItem item, ImageView view) {
        setThumbIconChecked(context, item, view, true);
    }

    /**
     * Thumbnails come in one size, so a size above 0 loads the same one as 0 or less. With
     * checked false the permission check is skipped, so items without permissions still get their
     * type icon.
     */
    public static void setThumbIconSized(Context context, BaseItem item, ImageView view, long size, boolean checked) {
        if (view == null) {
            return;
        }
        int iconResId;
        if (item == null) {
            iconResId = R.drawable.vector_type_file_default;
        } else if (!checked || !PermissionsManager.hasNoPermissions(item.parsePermissions())) {
            iconResId = ImageLoaderHelper.getFileIconRes(FileIconUtils.getFileType(item));
            if (item instanceof FileItem && FileIconUtils.hasThumbnail(context, item)) {
                if (size > 0) {
                    ImageLoaderHelper.getInstance(context).loadThumbnail(view, ((FileItem) item).getFile_version_key(), item.id, iconResId, null);
                } else {
                    ImageLoaderHelper.getInstance(context).loadThumbnail(view, ((FileItem) item).getFile_version_key(), item.id, iconResId, null);
                }
            } else {
                ImageLoaderHelper.getInstance(context).cancelLoad(view);
                view.setImageResource(iconResId);
            }
            return;
        } else {
            iconResId = R.drawable.vector_type_file_no_permission;
        }
        ImageLoaderHelper.getInstance(context).cancelLoad(view);
        view.setImageResource(iconResId);
    }

    public static void setThumbIconChecked(Context context, BaseItem item, ImageView view, boolean checked) {
        if (view == null) {
            return;
        }
        int iconResId;
        if (item == null) {
            iconResId = R.drawable.vector_type_file_default;
        } else if (!checked || !PermissionsManager.hasNoPermissions(item.parsePermissions())) {
            iconResId = ImageLoaderHelper.getFileIconRes(FileIconUtils.getFileType(item));
            if (item instanceof FileItem && FileIconUtils.hasThumbnail(context, item)) {
                ImageLoaderHelper.getInstance(context).loadThumbnail(view, ((FileItem) item).getFile_version_key(), item.id, iconResId, null);
            } else {
                // cancelLoad runs before the fixed icon is set so a pending thumbnail request on
                // this recycled view does not replace it.
                ImageLoaderHelper.getInstance(context).cancelLoad(view);
                view.setImageResource(iconResId);
            }
            return;
        } else {
            iconResId = R.drawable.vector_type_file_no_permission;
        }
        ImageLoaderHelper.getInstance(context).cancelLoad(view);
        view.setImageResource(iconResId);
    }

    public static void setNameText(final Context context, BaseItem item, TextView tv) {
        if (tv == null) {
            return;
        }
        // item must be non-null here; only the view is null-checked.
        tv.setText(item.name);
    }

    public static void setPathView(Context context, BaseItem item, AutoFitPathTextView path) {
        if (path == null) {
            return;
        }
        // item must be non-null; its permissions are read before anything else.
        if (PermissionsManager.hasNoPermissions(item.parsePermissions())) {
            path.setText(context.getString(R.string.no_permission_item_desc));
        } else {
            SpaceType space = item.full_space;
            List<BaseItem> itemPath = item.path;
            // Without a path list or a space the view is left unchanged. The breadcrumb is the
            // space name followed by each non-null path entry, e.g. personal space with path
            // [Docs, Reports] gives personal_files, Docs, Reports.
            if (itemPath != null && space != null) {
                ArrayList<String> paths = new ArrayList<>();
                paths.add(getSpaceName(context, space));
                for (BaseItem temp : itemPath) {
                    if (temp == null) {
                        continue;
                    }
                    paths.add(temp.name);
                }
                path.setArrowFont("fonts/arrow_route.ttf", context.getString(R.string.arrow_route_font));
                path.setPath(paths);
            }
        }
    }

    public static void setRecentPath(Context context, RecentItem recentItem, AutoFitPathTextView path) {
        // A recent entry without a file is shown as no-permission; path itself is not
        // null-checked.
        if (recentItem.getFileItem() == null) {
            path.setText(context.getString(R.string.no_permission_item_desc));
            return;
        }
        setPathView(context, recentItem.getFileItem(), path);
    }

    public static void setOfflineBadge(Context context, UserInfo userInfo, BaseItem item, ImageView downloadTag,
                                       OfflineRunnable runnable) {
        if (downloadTag == null) {
            return;
        }
        // The badge starts hidden and tagged with this item; the runnable shows it only if the tag
        // still matches, so rebinding the view to another item discards stale results.
        downloadTag.setVisibility(View.INVISIBLE);
        downloadTag.setTag(item);
        // The lookup runs only for non-folder FileItems that are PDFs or pictures, or videos or
        // audio when the user's matching preview flag is on; userInfo is read only in those last
        // two cases.
        if (item != null && !item.isFolder() && item instanceof FileItem && (CybezoFileCache.isPdfItem(item) ||
                CybezoFileCache.isPictureItem(item) ||
                (CybezoFileCache.isVideoItem(item) && userInfo.isVideoPreviewEnable()) ||
                (CybezoFileCache.isAudioItem(item) && userInfo.isAudioPreviewEnable()))) {
            TaskBuilder.getInstance().execute(runnable);
        } else {
            // Clearing the tag makes any runnable still in flight for an earlier item skip this
            // view.
            downloadTag.setTag(null);
        }
    }

    /**
     * The flag is the reverse of setViewsEnabled: true fades to 0.2, false restores 1.0, and the
     * enabled state is untouched.
     */
    public static void setViewsAlpha(boolean disable, @NonNull View... views) {
        float aplha = disable ? 0.2f : 1.0f;
        for (View view : views) {
            if (view == null) {
                continue;
            }
            view.setAlpha(aplha);
        }
    }

    public static void setDescriptionText(final Context context, BaseItem item, TextView tv) {
        if (tv == null) {
            return;
        }
        if (item == null) {
            return;
        }
        if (PermissionsManager.hasNoPermissions(item.parsePermissions())) {
            tv.setText(R.string.no_permission_item_desc);
            return;
        }
        String description;
        if (item.isIn_trash()) {
            // Trashed items show the deletion time plus size; times are in milliseconds and
            // divided by 1000 before formatting, e.g. 1500000 becomes 1500.
            description = context.getString(R.string.delete_at_sometime, TimeUtils.formatTime(context.getResources(), item
                    .deleted_at / 1000L) + ", " + SystemHelper.formatFileSize(item.size));
        } else {
            StringBuilder sb = new StringBuilder();
            // Modified time wins over created time; when both are 0, only the size is shown.
            if (item.modified_at != 0) { // 显示最新编辑时间
                sb.append(TimeUtils.formatTime(context.getResources(), item.modified_at / 1000L)).append(", ");
            } else if (item.created_at != 0) {
                sb.append(TimeUtils.formatTime(context.getResources(), item.created_at / 1000L)).append(", ");
            }
            sb.append(SystemHelper.formatFileSize(item.size));
            description = sb.toString();
        }
        tv.setText(description);
    }

    /**
     * Checks in the background whether a file is stored offline, then updates the badge view it
     * was created with on the UI thread.
     */
    public static class OfflineRunnable extends BaseProcessable {
        FileItem file;
        ImageView view;
        Context context;

        public OfflineRunnable(FileItem file, ImageView view, Context context) {
            this.file = file;
            this.view = view;
            this.context = context;
        }

        @Override
        protected Object processInBackground(ProcessParam param) {
            return queryOffline(param);
        }

        protected void onResult(ProcessParam params, @NonNull Boolean result) {
            // The tag is compared before and after the thread hop, since the view may be rebound
            // to a different item in between.
            if (file.equals(view.getTag())) {
                // Activities get runOnUiThread; any other context posts to the view's own message
                // queue.
                if (context != null && context instanceof BaseActivity) {
                    ((BaseActivity) context).runOnUiThread(new DataRunnable<Boolean>(result) {
                        @Override
                        public void onResult(Boolean data) {
                            Integer id = null;
                            // Offline wins; otherwise a syncing or queued file gets the sync icon,
                            // and a file that is neither hides the badge.
                            if (data) {
                                id = R.drawable.vector_corner_download;
                            } else if (OfflineHelper.instance.isSyncing(file) || OfflineHelper.instance.isSyncPending(file)) {
                                id = R.drawable.vector_corner_sync;
                            }
                            if (file.equals(view.getTag())) {
                                if (id == null) {
                                    view.setVisibility(View.INVISIBLE);
                                } else {
                                    view.setVisibility(View.VISIBLE);
                                    view.setImageResource(id);
                                }
                            }
                            // Drops the Context reference after the update, so the runnable no
                            // longer holds the Activity.
                            context = null;
                        }
                    });
                } else {
                    view.post(new DataRunnable<Boolean>(result) {
                        @Override
                        public void onResult(Boolean data) {
                            if (file.equals(view.getTag())) {
                                Integer id = null;
                                if (data) {
                                    id = R.drawable.vector_corner_download;
                                } else if (OfflineHelper.instance.isSyncing(file) || OfflineHelper.instance.isSyncPending(file)) {
                                    id = R.drawable.vector_corner_sync;
                                }
                                if (id == null) {
                                    view.setVisibility(View.INVISIBLE);
                                } else {
                                    view.setVisibility(View.VISIBLE);
                                    view.setImageResource(id);
                                }
                            }
                        }
                    });
                }
            }
        }

        @Override
        protected void onProcessed(ProcessParam params, @NonNull Object result) {
            // The cast holds because processInBackground returns queryOffline's Boolean.
            onResult(params, (Boolean) result);
        }

        protected Boolean queryOffline(ProcessParam param) {
            // The lookup is keyed by the file version key, not by the item id.
            boolean result = NewOfflineItemService.instance().isItemOffline(file.getFile_version_key());
            AppDebug.debug("OFFLINE", "获取数据库结果" + result);
            return result;
        }
    }

}
