package com.cybezo.base.fragmentstack;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.cybezo.base.framework.BaseFragment;

/**
 * Hears the page changes of a stack and gives the action bar of the stack's holder to the page
 * on top.
 */
public class OnPageChangeActionBarProcesser {
    protected final Activity activity;
    protected final FragmentStackManageInterface host;

    public OnPageChangeActionBarProcesser(Activity activity, FragmentStackManageInterface host) {
        this.activity = activity;
        this.host = host;
    }

    /**
     * A change of pages starts (true) or ends.
     */
    public void onPageStateChanged(boolean changing) {
    }

    /**
     * How far the old page has given way to the new one: 100 when the change begins, 0 once the
     * new page is in place.
     */
    public void onPageScroll(Fragment oldFragment, Fragment newFragment, int progress) {
        if (host.getActionLayoutManager() != null) {
            host.getActionLayoutManager().setTransitionProgress(progress);
        }
    }

    /**
     * Another page is on top now.
     */
    public void onPageChanged() {
        BaseFragment page = host.getFragmentStackManager().getCurrentFragment();
        if (page != null && host.getActionLayoutManager() != null) {
            page.bindActionLayoutManager(host.getActionLayoutManager());
        }
    }
}
