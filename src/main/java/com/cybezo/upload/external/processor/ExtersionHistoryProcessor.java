/*
 * Keeps two JSON-encoded histories in a private SharedPreferences file: upload locations, split
 * into department and folder lists, and recent files. ProviderSetting is a lazily created holder
 * bound to the application context that does every read and write; the outer static methods
 * delegate to it. Each update loads the whole list, changes it and writes it all back, moving an
 * added entry to the front. Loaded locations are merged and ordered newest timestamp first.
 * getRecentLocations then filters and pads that list for display.
 */
package com.cybezo.upload.external.processor;

import android.content.Context;
import android.content.SharedPreferences;

import com.cybezo.ext.AppDebug;
import com.cybezo.ext.utils.CollectionUtils;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.SpaceType;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.json.JSON;
import com.cybezo.model.sort.Sort;
import com.cybezo.model.user.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps recent upload locations and files in the "cybezo_extersion_setting" preferences.
 */
public class ExtersionHistoryProcessor {
    static String TAG = ExtersionHistoryProcessor.class.getSimpleName();

    private static class ProviderSetting {
        private static ProviderSetting instance;
        private Context context;

        public ProviderSetting(Context context) {
            this.context = context;
        }

        // Keeps at most a handful of department entries and folder entries each
        private void saveLocations(List<SpaceLocation> locations) {
            // Each list grows until it holds 6 entries, because the checks use "> 5". A location
            // goes to departs only if it is not in a folder, departs has at most 5 entries and it
            // is not already there; otherwise it falls to the folder list. For example, 8
            // department locations give 6 in department_list and the 7th and 8th in folder_list. A
            // location already in both lists is skipped. The loop stops once both lists hold 6.
            SharedPreferences.Editor editor = context.getSharedPreferences("cybezo_extersion_setting", Context.MODE_PRIVATE).edit();
            List<SpaceLocation> departs = new ArrayList<>();
            List<SpaceLocation> folders = new ArrayList<>();
            for (SpaceLocation location : locations) {
                if (departs.size() > 5 && folders.size() > 5) {
                    break;
                }
                if (location.isInFolder() || departs.size() > 5 || departs.contains(location)) {
                    if (folders.size() > 5 || folders.contains(location)) {
                        continue;
                    }

                    folders.add(location);
                } else {
                    departs.add(location);
                }


            }
            editor.putString("department_list", JSON.toJSONString(departs));
            editor.putString("folder_list", JSON.toJSONString(folders));
            // commit() writes synchronously, unlike clearAll, which uses apply().
            editor.commit();
        }

        public void clearAll() {
            SharedPreferences.Editor editor = context.getSharedPreferences("cybezo_extersion_setting", Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.apply();
        }


        /**
         * Removes the first entry equal to location and saves again, which re-splits the remaining
         * entries between the two lists.
         */
        public void removeLocation(SpaceLocation location) {
            List<SpaceLocation> locations = loadLocations();
            locations.remove(location);
            saveLocations(locations);
        }

        /**
         * Writes only if the file is actually in the stored list.
         */
        public void removeFile(FileItem location) {
            List<FileItem> locations = loadFiles();
            if (locations.contains(location)) {
                locations.remove(location);
                saveFiles(locations);
            }
        }


        public void saveFiles(List<FileItem> locations) {
            SharedPreferences.Editor editor = context.getSharedPreferences("cybezo_extersion_setting", Context.MODE_PRIVATE).edit();
            editor.putString("newversion_upload", JSON.toJSONString(locations));
            editor.commit();
        }

        /**
         * The first caller's application context is kept for the life of the process; later calls
         * ignore their context argument.
         */
        static ProviderSetting getInstance(Context context) {
            if (instance == null) {
                ProviderSetting.instance = new ProviderSetting(context.getApplicationContext());
            }
            return instance;
        }

        /**
         * A missing key defaults to "[]". A list that fails to parse is logged and skipped, so the
         * other list is still returned. The merged result is sorted by timesamp descending, so an
         * entry stamped 200 comes before one stamped 100.
         */
        public List<SpaceLocation> loadLocations() {
            SharedPreferences sharedPreferences = context.getSharedPreferences("cybezo_extersion_setting", Context.MODE_PRIVATE);
            String departs = sharedPreferences.getString("department_list", "[]");
            String folders = sharedPreferences.getString("folder_list", "[]");
            List<SpaceLocation> spaceLocations = new ArrayList<>();
            try {
                List<SpaceLocation> locations = JSON.parseArray(departs, SpaceLocation.class);
                if (locations != null) {
                    spaceLocations.addAll(locations);
                }
            } catch (Exception ex) {
                AppDebug.logError(TAG, ex.getMessage(), ex);
            }
            try {
                List<SpaceLocation> locations = JSON.parseArray(folders, SpaceLocation.class);
                if (locations != null) {
                    spaceLocations.addAll(locations);
                }
            } catch (Exception ex) {
                AppDebug.logError(TAG, ex.getMessage(), ex);
            }
            Collections.sort(spaceLocations, new Comparator<SpaceLocation>() {
                @Override
                public int compare(SpaceLocation o1, SpaceLocation o2) {
                    return Long.compare(o2.timesamp, o1.timesamp);
                }
            });
            return spaceLocations;
        }

        /**
         * Moves an existing equal entry to the front instead of duplicating it. The file list has
         * no size cap.
         */
        public void addFile(FileItem location) {
            List<FileItem> list = loadFiles();
            if (list == null || list.size() == 0) {
                list = new ArrayList<>();
                list.add(location);
            } else {
                if (list.contains(location)) {
                    list.remove(location);
                }
                list.add(0, location);
            }
            saveFiles(list);
        }

        /**
         * On a parse exception the method returns the empty list created beforehand.
         */
        public List<FileItem> loadFiles() {
            SharedPreferences sharedPreferences = context.getSharedPreferences("cybezo_extersion_setting", Context.MODE_PRIVATE);
            List<FileItem> spaceLocations = new ArrayList<>();
            String files = sharedPreferences.getString("newversion_upload", "[]");
            try {
                spaceLocations = JSON.parseArray(files, FileItem.class);
            } catch (Exception ex) {
                // unreadable stored value: fall back to an empty list
            }
            return spaceLocations;
        }
    }


    /**
     * Instance methods use this context; the static helpers use the one they are passed.
     */
    public ExtersionHistoryProcessor(Context context) {
        this.context = context;
    }

    private Context context;

    /**
     * Drops personal-space entries when the cached user has personal space closed. Unless all is
     * true, it keeps only in-folder and personal entries. If fewer than limit remain, at most one
     * entry is added: the personal root when spaceLocation is null, personal space is open for the
     * contact, and the root is absent; otherwise spaceLocation. For example, limit 5, 3 entries
     * and a null spaceLocation give 4. The list is then re-sorted newest first, with null entries
     * treated as time 0.
     */
    public List<SpaceLocation> getRecentLocations(SpaceLocation spaceLocation, int limit, final boolean all) {
        List<SpaceLocation> spaceLocations = ProviderSetting.getInstance(context).loadLocations();
        CollectionUtils.filter(spaceLocations, new CollectionUtils.Filter<SpaceLocation>() {

            @Override
            public boolean accept(SpaceLocation item) {
                if (item.isPersionalSpace() && AppDataCache.getUserInfo().is_personal_space_closed()) {
                    return false;
                }
                return all || item.isInFolder() || item.isPersionalSpace();
            }
        });
        UserInfo userInfo = SettingProvider.getContact(context);
        if (spaceLocations == null) {
            spaceLocations = new ArrayList<>();
        }
        if (spaceLocations.isEmpty() || spaceLocations.size() < limit) {
            SpaceLocation self = new SpaceLocation(new SpaceType(SpaceType.Type.personal_space));
            if (spaceLocation == null && !userInfo.is_personal_space_closed() && !spaceLocations.contains(self)) {
                spaceLocations.add(self);

            } else if (spaceLocation != null) {
                spaceLocations.add(spaceLocation);
            }
        }
        Collections.sort(spaceLocations, new Sort<SpaceLocation>(Sort.Type.time, Sort.Order.desc) {
            @Override
            protected long getTime(SpaceLocation entry) {
                if (entry != null) {
                    return entry.timesamp;
                }
                return 0;
            }
        });
        return spaceLocations;
    }

    /**
     * Uses the passed context for ProviderSetting, not the stored field.
     */
    public void addRecentFile(Context context, FileItem file) {

        ProviderSetting.getInstance(context).addFile(file);

    }

    /**
     * Looks only at the first maxSize stored entries and skips nulls, so the result can be shorter
     * than maxSize. A maxSize of zero or less returns an empty list.
     */
    public static List<FileItem> getRecentFiles(Context context, int maxSize) {
        List<FileItem> filteredList = new ArrayList<>();
        List<FileItem> files = ProviderSetting.getInstance(context).loadFiles();
        for (int i = 0; i < files.size() && i < maxSize; i++) {
            if (files.get(i) != null) {

                filteredList.add(files.get(i));
            }
        }
        return filteredList;

    }

    /**
     * Clears every key in the preferences file, so both location lists and recent files go at
     * once.
     */
    public static void clearHistory(Context context) {
        ProviderSetting.getInstance(context).clearAll();
    }

    /**
     * Stamps the current time on the caller's object and puts it at index 0. The loaded list is
     * already newest first, so the order holds. Saving re-applies the 6-per-list limit.
     */
    public static void addRecentLocation(Context context, SpaceLocation location) {
        List<SpaceLocation> locations = ProviderSetting.getInstance(context).loadLocations();
        location.timesamp = System.currentTimeMillis();
        if (locations == null) {
            locations = new ArrayList<>();
            locations.add(location);
        } else {
            if (locations.contains(location)) {
                locations.remove(location);
            }
            locations.add(0, location);
        }
        ProviderSetting.getInstance(context).saveLocations(locations);
    }

    /**
     * Removal matches by equality, so target must equal a stored entry.
     */
    public static void removeRecentLocation(Context context, SpaceLocation target) {
        ProviderSetting.getInstance(context).removeLocation(target);
    }

    public static void removeRecentFile(Context context, FileItem item) {
        ProviderSetting.getInstance(context).removeFile(item);
    }
}
