package com.cybezo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cybezo.login.UserLoginActivity;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;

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
}
