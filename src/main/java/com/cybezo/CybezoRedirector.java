package com.cybezo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.folderlist.item.ItemLabelActivity;
import com.cybezo.folderlist.item.ItemPropertyActivity;
import com.cybezo.folderlist.item.RenameActivity;
import com.cybezo.login.UserLoginActivity;
import com.cybezo.model.item.BaseItem;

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

    // The folder list's screens.

    /**
     * Renaming answers to the page with request code 38 and the renamed item ("ItemInfo").
     */
    public static void gotoRename(BasePageInterface page, BaseItem item) {
        page.startActivityForResult(new Intent(page.getContext(), RenameActivity.class).putExtra("ItemInfo", item), 38);
    }

    /**
     * Editing labels answers with request code 32 and the file ("ItemInfo").
     */
    public static void gotoItemLabel(Activity activity, BaseItem item) {
        activity.startActivityForResult(new Intent(activity, ItemLabelActivity.class).putExtra("ItemInfo", item), 32);
    }

    public static void gotoItemProperty(Activity activity, BaseItem item) {
        activity.startActivity(new Intent(activity, ItemPropertyActivity.class).putExtra("ItemInfo", item));
    }
}
