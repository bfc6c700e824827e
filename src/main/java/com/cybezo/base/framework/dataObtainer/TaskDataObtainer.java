package com.cybezo.base.framework.dataObtainer;

import com.cybezo.base.framework.BasePageInterface;

import io.reactivex.schedulers.Schedulers;

/**
 * Loads a page's items in the background, from the local cache and from the server, and hands
 * each result to the page on its main thread: the cached one first.
 */
public abstract class TaskDataObtainer<T> {
    protected final BasePageInterface page;

    public TaskDataObtainer(BasePageInterface page) {
        this.page = page;
    }

    public abstract Object loadCachedItems();

    public abstract Object loadRemoteItems();

    /**
     * On the main thread; items may be null when a load found nothing.
     */
    public abstract void onLoadFinished(boolean fromCache, T items);

    public void startLoad(final boolean fromCache, final boolean fromRemote) {
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                if (fromCache) {
                    deliver(true, loadCachedItems());
                }
                if (fromRemote) {
                    deliver(false, loadRemoteItems());
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void deliver(final boolean fromCache, final Object items) {
        page.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onLoadFinished(fromCache, (T) items);
            }
        });
    }

    public void handleException(Exception e) {
        page.handleException(e);
    }
}
