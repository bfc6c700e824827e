package com.cybezo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.login.UserLoginActivity;
import com.cybezo.model.message.MessageType;
import com.cybezo.search.SearchActivity;

import java.io.Serializable;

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
     * The comments of the file of that id; fromMessage when opened from a comment message, which
     * lets the file's name lead to its folder.
     */
    public static void gotoComment(Context context, long itemId, boolean fromMessage) {
        Intent intent = new Intent().setClassName(context, "com.cybezo.comments.file.FileCommentActivity");
        start(context, intent.putExtra("item_id", itemId).putExtra("from_message", fromMessage));
    }

    /**
     * The message search: all messages, and first a tab of the messages of the type unless it is
     * all.
     */
    public static void gotoMessageSearch(BasePageInterface page, MessageType type) {
        Bundle arguments = new Bundle();
        arguments.putString("messageType", type.name());
        startSearch(page.getContext(), "com.cybezo.search.message.MessageSearchTabFragment", arguments);
    }

    /**
     * The file search: all folders, and first the folder of the location (a SpaceLocation) when
     * there is one.
     */
    public static void openSearch(BasePageInterface page, Serializable spaceLocation) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("spaceLocation", spaceLocation);
        startSearch(page.getContext(), "com.cybezo.search.file.FileSearchTabFragment", arguments);
    }

    private static void startSearch(Context context, String pageClassName, Bundle arguments) {
        start(context, new Intent(context, SearchActivity.class).putExtra("page", pageClassName).putExtra("arguments", arguments));
    }
}
