package com.cybezo.model.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.cybezo.CybezoApplication;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;
import com.cybezo.model.json.JSON;
import com.cybezo.model.sort.BaseItemSort;
import com.cybezo.model.sort.Sort;
import com.cybezo.model.user.UserInfo;

import java.util.List;
import java.util.Locale;

/**
 * The app's kept settings.
 */
public class SettingProvider {
    private static final String PREFS = "settings";
    private static final String KEY_CONTACT = "contact";
    private static final String KEY_FILE_SORT = "file_sort";
    private static final String KEY_FOLDER_MAIN_DEPARTMENT_IDS = "folder_main_department_ids";
    private static final String KEY_COLLAB_ENTERPRISE_LIST = "collab_enterprise_list";

    /**
     * Whether a kept sign-in lasts across starts of the app.
     */
    public static boolean isKeepLoginInState = true;

    /**
     * The signed-in user as kept at sign-in, or null.
     */
    public static UserInfo getContact(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CONTACT, null);
        return json == null ? null : JSON.parseObject(json, UserInfo.class);
    }

    public static void saveContact(Context context, UserInfo userInfo) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_CONTACT, JSON.toJSONString(userInfo)).apply();
    }

    /**
     * The language as the app's texts name it: "en" and the like, and "zh-CN" or "zh-TW" for Chinese.
     */
    public static String localeToString(Locale locale) {
        return Locale.CHINESE.getLanguage().equals(locale.getLanguage()) ? new Locale(locale.getLanguage(), locale.getCountry()).toLanguageTag() : locale.getLanguage();
    }

    /**
     * The order the user chose for file lists; newest first until one is chosen.
     */
    public static BaseItemSort getFileSort() {
        return readFileSort(KEY_FILE_SORT);
    }

    /**
     * As getFileSort, for the lists of one kind of space.
     */
    public static BaseItemSort getFileSort(SpaceType.Type type) {
        return readFileSort(KEY_FILE_SORT + "_" + type.name());
    }

    /**
     * Null forgets the chosen order.
     */
    public static void saveFileSort(BaseItemSort sort) {
        writeFileSort(KEY_FILE_SORT, sort);
    }

    public static void saveFileSort(BaseItemSort sort, SpaceType.Type type) {
        writeFileSort(KEY_FILE_SORT + "_" + type.name(), sort);
    }

    /**
     * The departments the files page showed last, or null.
     */
    public static List<Long> getFolderMainDepartmentIds() {
        String json = preferences().getString(KEY_FOLDER_MAIN_DEPARTMENT_IDS, null);
        return json == null ? null : JSON.parseArray(json, Long.class);
    }

    public static void saveFolderMainDepartmentIds(List<Long> ids) {
        preferences().edit().putString(KEY_FOLDER_MAIN_DEPARTMENT_IDS, JSON.toJSONString(ids)).apply();
    }

    public static void saveCollabEnterpriseList(List<DataTypes.ExternalCoactor> coactors) {
        preferences().edit().putString(KEY_COLLAB_ENTERPRISE_LIST, JSON.toJSONString(coactors)).apply();
    }

    private static SharedPreferences preferences() {
        return CybezoApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static BaseItemSort readFileSort(String key) {
        String saved = preferences().getString(key, null);
        if (saved == null) {
            return BaseItemSort.create(Sort.Type.time, Sort.Order.desc);
        }
        String[] typeAndOrder = saved.split(" ");
        return BaseItemSort.create(Sort.Type.valueOf(typeAndOrder[0]), Sort.Order.valueOf(typeAndOrder[1]));
    }

    private static void writeFileSort(String key, BaseItemSort sort) {
        SharedPreferences.Editor editor = preferences().edit();
        if (sort == null) {
            editor.remove(key);
        } else {
            editor.putString(key, sort.type.name() + " " + sort.order.name());
        }
        editor.apply();
    }
}
