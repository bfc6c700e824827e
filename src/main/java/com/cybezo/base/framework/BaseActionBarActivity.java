package com.cybezo.base.framework;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cybezo.base.actionbar.ActionLayoutManager;

/**
 * An activity with the app's action bar above its content. initActionBar fills the bar once the
 * screen is created; by default it shows the screen's title and a back button.
 */
public class BaseActionBarActivity extends BaseActivity {
    private ActionLayoutManager actionLayoutManager;

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout barArea = new FrameLayout(this);
        root.addView(barArea, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);
        actionLayoutManager = new ActionLayoutManager(this, barArea);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (actionLayoutManager != null) {
            initActionBar();
        }
    }

    @Override
    public ActionLayoutManager getActionLayoutManager() {
        return actionLayoutManager;
    }

    /**
     * Fills the action bar; subclasses call it again when what it shows changes. True when the
     * bar shows what this screen set.
     */
    public boolean initActionBar() {
        actionLayoutManager.setParams(ActionLayoutManager.Params.newBuilder().setTitle(String.valueOf(getTitle())).build());
        return true;
    }
}
