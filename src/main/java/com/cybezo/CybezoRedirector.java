package com.cybezo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cybezo.login.UserLoginActivity;
import com.cybezo.model.item.FileItem;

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
}
