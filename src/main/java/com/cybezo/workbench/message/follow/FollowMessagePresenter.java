/*
 * Loads pages of a followed message's child entries and opens a chosen entry, reporting to an
 * IFollowMessageView. loadChildMessages fetches one page, stops the loading indicator, and passes
 * successful responses with the requested page number back to the view, which drops replies for
 * other pages. Failures go to the inherited handleException. openItem marks unread entries read,
 * flags the item as followed and sends files to preview and folders to their space location.
 */
package com.cybezo.workbench.message.follow;

import android.support.annotation.NonNull;

import com.cybezo.CybezoRedirector;
import com.cybezo.api.GsonConvert;
import com.cybezo.api.MessageApi;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.folderlist.folderpage.folderdetail.FolderDetailFragment;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Feed;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.json.JSON;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.workbench.message.presenter.ChildMessageListPresenter;

public class FollowMessagePresenter extends ChildMessageListPresenter {
    /**
     * Kept as IFollowMessageView so this class can call showChildMessages and hideLoading
     * directly.
     */
    IFollowMessageView view;

    /**
     * Marks an unread entry read before opening it. Entries that are neither file nor folder are
     * only marked read.
     */
    public void openItem(Message.FollowItemBundle item) {
        if (item == null || item.item == null) {
            return;
        }
        if (!item.has_read) {
            markAsRead(item.id);
        }
        BaseItem temp = item.item;
        // The item is flagged as followed before either redirect receives it.
        temp.set_follow(true);
        if (temp instanceof FileItem) {
            CybezoRedirector.previewFile(getPageInterface().getActivityContext(), (FileItem) temp, false, null, null);
        } else if (temp instanceof FolderItem) {
            CybezoRedirector.openSpaceLocation(getContext(), new SpaceLocation((FolderItem) temp), FolderDetailFragment.TAG.feed.name());
        }
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.follow;
    }

    public FollowMessagePresenter(@NonNull BasePageInterface bpi, IFollowMessageView view) {
        super(bpi, view);
        this.view = view;
    }

    public void loadChildMessages(Message message, final int page) {

        // Feed values in the response are parsed with Feed's own deserializer, registered on the
        // default Gson builder.
        NetEngine.request(MessageApi.getChildMessageList(message.getId(), null, page))
                .converter(new GsonConvert(JSON.defaultGsonBuilder().registerTypeAdapter(Feed.class, new Feed.FeedJsonDeserializer()).create()))
                .enqueue(new NetCallBack<DataTypes.FollowChildListResponse>() {

                    @Override
                    public void onSuccess(DataTypes.FollowChildListResponse response) {
                        // Loading stops before the checks, so a null or unsuccessful response
                        // still ends the spinner while leaving the list unchanged.
                        view.hideLoading();
                        if (response == null || !response.success) return;
                        // The requested page goes along with the response so the view can reject a
                        // reply for another page.
                        view.showChildMessages(response, page);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        handleException(e);
                    }
                });

    }
}
