/*
 * markAsRecent sends the file's id to the recent-mark endpoint and reports the outcome to the
 * listener set through setMarkListener, if there is one. The success call is made directly in the
 * network callback, while the failure call is posted to the UI thread. The listener is read when
 * the reply arrives, so a listener set or cleared after the request is the one that hears it.
 */
package com.cybezo.folderlist.recentlist.processor;

import com.cybezo.api.FileFolderApi;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;

/**
 * Tells the server that the user opened a file, which puts it among the recently used files.
 */
public class RecentListEventPresenter extends BaseEventPresenter {
    private IMarkasRecent markListener;

    public RecentListEventPresenter(BasePageInterface pageInterface) {
        super(pageInterface);
    }

    public void setMarkListener(IMarkasRecent markListener) {
        this.markListener = markListener;
    }

    public void markAsRecent(final FileItem item) {
        NetEngine.request(FileFolderApi.markAsRecent(item.id)).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
            @Override
            public void onSuccess(DataTypes.SimpleResponse response) {
                // Without a listener the result is dropped, but the request is still sent.
                if (markListener != null) {
                    markListener.onMarkSuccess(item);
                }
            }

            @Override
            public void onFailure(final Exception e) {
                if (markListener != null) {
                    pageInterface.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            markListener.onMarkFailed(item, e);
                        }
                    });
                }
            }
        });
    }
}
