package com.cybezo.base.framework;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.dialog.toast.ToastType;
import com.cybezo.base.framework.exception.ExpectedExceptionHandler;
import com.cybezo.widget.optiondialog.OptionDialogManagerImpl;

/**
 * The app's activities: a page for presenters, a host for option dialogs and for BaseFragment
 * pages, which get the back key first.
 */
public class BaseActivity extends AppCompatActivity implements BasePageInterface, OptionDialogManagerImpl {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The name of this screen in logs.
     */
    protected String getPageName() {
        return getClass().getSimpleName();
    }

    @Override
    public BaseActivity getActivityContext() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * The action bar of this screen; none here, BaseActionBarActivity has one.
     */
    public ActionLayoutManager getActionLayoutManager() {
        return null;
    }

    public void showToast(String message, ToastType type) {
        MessageToast.show(this, message);
    }

    @Override
    public boolean handleException(Throwable throwable) {
        handleException(throwable, null);
        return true;
    }

    /**
     * Callable from any thread: the user is told on the main thread.
     */
    @Override
    public void handleException(final Throwable throwable, final Runnable followUp) {
        Log.w(getPageName(), throwable);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ExpectedExceptionHandler.handleException(BaseActivity.this, throwable, followUp);
            }
        });
    }

    /**
     * Runs the action later on the main thread, unless this screen is gone by then.
     */
    @Override
    public void postDelayed(final Runnable action, long delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                    action.run();
                }
            }
        }, delayMillis);
    }

    /**
     * Runs the action on the main thread as soon as this screen is at least in the given state:
     * now, or when it gets there. Callable from any thread.
     */
    public void runOnLifecycle(final Runnable action, final Lifecycle.State state) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    runOnLifecycle(action, state);
                }
            });
            return;
        }
        final Lifecycle lifecycle = getLifecycle();
        if (lifecycle.getCurrentState().isAtLeast(state)) {
            action.run();
            return;
        }
        lifecycle.addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (lifecycle.getCurrentState().isAtLeast(state)) {
                    lifecycle.removeObserver(this);
                    action.run();
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    lifecycle.removeObserver(this);
                }
            }
        });
    }

    /**
     * After a page has left: the shown pages bring their action bar up to date, and those that
     * can refresh reload.
     */
    public void update() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment && fragment.isVisible()) {
                BaseFragment page = (BaseFragment) fragment;
                page.onPageRefresh();
                if (page.isRefreshable()) {
                    page.onPageReload();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment && fragment.isVisible() && ((BaseFragment) fragment).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }
}
