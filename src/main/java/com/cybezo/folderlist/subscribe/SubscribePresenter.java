/*
 * handleMenuAction matches the menu title against the subscribe and unsubscribe strings and starts
 * the request with follow set to true or false. On success the item's follow flag is updated, the
 * item is written back into the FileFolderService store, a toast is posted to the UI thread and
 * the view is told. On failure only the error is shown. The item object passed in is the one that
 * changes.
 */
package com.cybezo.folderlist.subscribe;

import com.cybezo.api.FileFolderApi;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.model.DataTypes;
import com.cybezo.model.coredata.FileFolderService;
import com.cybezo.model.item.BaseItem;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.zjut.R;

/**
 * The subscribe and unsubscribe entries of an item's menu: the user follows the item's changes
 * (its is_follow), or no longer.
 */
public class SubscribePresenter extends BaseEventPresenter {
    private ISubscribeView subscribeView;

    public SubscribePresenter(BasePageInterface pageInterface) {
        super(pageInterface);
    }

    public void setSubscribeView(ISubscribeView subscribeView) {
        this.subscribeView = subscribeView;
    }

    /**
     * True when the entry was one of these two.
     */
    public boolean handleMenuAction(BaseItem item, String title) {
        if (getString(R.string.subscribe).equals(title)) {
            subscribe(item, true);
        } else if (getString(R.string.unSubscribe).equals(title)) {
            subscribe(item, false);
        } else {
            return false;
        }
        return true;
    }

    /**
     * The view hears onSubscribeChanged only on success, and then with true; it is called straight
     * from the callback, not through runOnUiThread.
     */
    private void subscribe(final BaseItem item, final boolean follow) {
        NetEngine.request(FileFolderApi.followItem(item.getItemTypedId(), follow)).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
            @Override
            public void onSuccess(DataTypes.SimpleResponse response) {
                // The flag changes only after the server answers with success, so a failed call
                // leaves the item and the store as they were.
                item.is_follow = follow;
                FileFolderService.getInstance().replace(item);
                pageInterface.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageToast.show(getContext(), getString(follow ? R.string.has_subscribed : R.string.has_unsubscribed));
                    }
                });
                if (subscribeView != null) {
                    subscribeView.onSubscribeChanged(item, true);
                }
            }

            @Override
            public void onFailure(final Exception e) {
                pageInterface.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleException(e);
                    }
                });
            }
        });
    }
}
