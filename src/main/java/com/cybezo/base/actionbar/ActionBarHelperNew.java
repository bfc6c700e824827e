package com.cybezo.base.actionbar;

import android.app.Activity;
import android.view.View;

import com.cybezo.base.framework.BaseActionBarActivity;

/**
 * Puts a title and a back button on the action bar of a BaseActionBarActivity.
 */
public class ActionBarHelperNew {

    public static void setupActionBar(Activity activity, String title, boolean backVisible, View.OnClickListener onBackClickListener) {
        ((BaseActionBarActivity) activity).getActionLayoutManager().setParams(ActionLayoutManager.Params.newBuilder()
                .setTitle(title).setBackVisible(backVisible).setOnBackClickListener(onBackClickListener).build());
    }
}
