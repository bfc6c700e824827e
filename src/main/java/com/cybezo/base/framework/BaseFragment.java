package com.cybezo.base.framework;

import android.arch.lifecycle.Lifecycle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.fragmentstack.FragmentIntent;
import com.cybezo.base.fragmentstack.FragmentStackContext;
import com.cybezo.base.fragmentstack.FragmentStackManageInterface;

/**
 * A page of the app. Its view comes from createContentView. It is told when it is shown or leaves
 * the screen inside its container (onPageVisibilityChanged): when it first shows, when a stack or
 * tab layout hides or shows it, and with its parent page. A page inside a stack opens further
 * pages of that stack with startFragment.
 */
public class BaseFragment extends Fragment implements BasePageInterface, FragmentStackContext {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean pageVisible;
    private Bundle pendingPageData;
    private ActionLayoutManager actionLayoutManager;

    /**
     * The page's view; none by default.
     */
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, savedInstanceState);
    }

    /**
     * The name of this page in logs and listener keys.
     */
    protected String getPageName() {
        return getClass().getSimpleName();
    }

    /**
     * Names this page among the pages of a stack: opening a page with the tag of one already in
     * the stack goes back to that one. Unique per instance unless a page says otherwise.
     */
    @NonNull
    public String getUniqueTag() {
        return getClass().getName() + "@" + System.identityHashCode(this);
    }

    /**
     * The page is now shown in its container, or no longer. data is what the page that sent the
     * user back here handed over, or null.
     */
    public void onPageVisibilityChanged(boolean visible, Bundle data) {
    }

    /**
     * Fills the action bar this page is shown under.
     */
    public void bindActionLayoutManager(ActionLayoutManager actionLayoutManager) {
        this.actionLayoutManager = actionLayoutManager;
    }

    /**
     * Whether the page takes the action bar of its activity when shown; pages of a stack get the
     * stack's.
     */
    public boolean shouldShowActionBar() {
        return false;
    }

    /**
     * Brings the action bar up to date with the page.
     */
    public void onPageRefresh() {
        if (actionLayoutManager != null) {
            bindActionLayoutManager(actionLayoutManager);
        }
    }

    /**
     * Loads the page's content again; asked of pages that are refreshable.
     */
    public void onPageReload() {
    }

    public boolean isRefreshable() {
        return false;
    }

    /**
     * True when the page took the back key, for example to leave its select mode.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * No longer, or not yet, in an activity.
     */
    public boolean isInactive() {
        return getActivity() == null || !isAdded() || isRemoving();
    }

    /**
     * The activity that hosts this page.
     */
    public BaseActivity getPageHost() {
        return getActivityContext();
    }

    /**
     * Hands data to the page: now if it is shown, else when it is next shown.
     */
    public void setPendingPageData(Bundle data) {
        if (pageVisible) {
            onPageVisibilityChanged(true, data);
        } else {
            pendingPageData = data;
        }
    }

    @Override
    public void startFragment(FragmentIntent intent) {
        Fragment parent = getParentFragment();
        while (parent != null && !(parent instanceof FragmentStackManageInterface)) {
            parent = parent.getParentFragment();
        }
        FragmentStackManageInterface stack = parent != null ? (FragmentStackManageInterface) parent : (FragmentStackManageInterface) getActivity();
        stack.getFragmentStackManager().startFragment(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePageVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isRemoving()) {
            setPageVisible(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updatePageVisibility();
    }

    private void updatePageVisibility() {
        Fragment parent = getParentFragment();
        boolean parentVisible = parent == null || (parent instanceof BaseFragment ? ((BaseFragment) parent).pageVisible : parent.isVisible());
        if (pageVisible || isResumed()) {
            setPageVisible(isAdded() && !isHidden() && parentVisible);
        }
    }

    private void setPageVisible(boolean visible) {
        if (visible == pageVisible) {
            return;
        }
        pageVisible = visible;
        Bundle data = visible ? pendingPageData : null;
        pendingPageData = null;
        if (visible && shouldShowActionBar() && getActivityContext().getActionLayoutManager() != null) {
            bindActionLayoutManager(getActivityContext().getActionLayoutManager());
        }
        onPageVisibilityChanged(visible, data);
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof BaseFragment) {
                    ((BaseFragment) child).updatePageVisibility();
                }
            }
        }
    }

    @Override
    public BaseActivity getActivityContext() {
        return (BaseActivity) getActivity();
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        return getActivity().getSupportFragmentManager();
    }

    /**
     * Runs the action on the main thread while the page is in an activity: an action posted from
     * another thread is dropped if the page has left its activity by then.
     */
    @Override
    public void runOnUiThread(final Runnable action) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        action.run();
                    }
                }
            });
        }
    }

    /**
     * Runs the action later on the main thread, unless the page has left its activity by then.
     */
    @Override
    public void postDelayed(final Runnable action, long delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    action.run();
                }
            }
        }, delayMillis);
    }

    /**
     * Runs the action once the host activity is at least in the given state; also callable while
     * the page leaves.
     */
    public void runOnLifecycle(Runnable action, Lifecycle.State state) {
        BaseActivity activity = getActivityContext();
        if (activity != null) {
            activity.runOnLifecycle(action, state);
        }
    }

    @Override
    public boolean handleException(Throwable throwable) {
        handleException(throwable, null);
        return true;
    }

    @Override
    public void handleException(Throwable throwable, Runnable followUp) {
        BaseActivity activity = getActivityContext();
        if (activity != null) {
            activity.handleException(throwable, followUp);
        } else {
            Log.w(getPageName(), throwable);
        }
    }
}
