/*
 * Fetches the feed of a file or folder in pages of 20 and turns taps on a feed into navigation.
 * loadFeeds parses the response with a Gson that uses Feed's own deserializer. It hands each page
 * and the next offset to the IFeedView, and the caller passes that offset back to get the
 * following page. Taps open comments, a contact, a folder page, or a file through the view.
 */
package com.cybezo.folderlist.folderpage.feed;

import com.cybezo.CybezoRedirector;
import com.cybezo.FragmentRedirector;
import com.cybezo.api.FileFolderApi;
import com.cybezo.api.GsonConvert;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.base.framework.exception.ExpectedExceptionHandler;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Feed;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.json.JSON;
import com.cybezo.net.NetworkException;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;

import java.util.List;

/**
 * Loads the feed of a file or folder page by page, and opens what a tapped feed names: its
 * comments, its files and folders, its actor.
 */
public class FeedPresenter extends BaseEventPresenter {
    private static final int PAGE_SIZE = 20;
    private final IFeedView view;

    public FeedPresenter(BasePageInterface pageInterface, IFeedView view) {
        super(pageInterface);
        this.view = view;
    }

    /**
     * The page from offset: offset 0 replaces the feed, a later one adds to it.
     */
    public void loadFeeds(BaseItem item, final long offset) {
        // The converter registers Feed.FeedJsonDeserializer, so Feed objects are built by that
        // class rather than by plain field mapping.
        NetEngine.request(FileFolderApi.getItemFeeds(item.getItemTypedId(), offset, PAGE_SIZE))
                .converter(new GsonConvert(JSON.defaultGsonBuilder().registerTypeAdapter(Feed.class, new Feed.FeedJsonDeserializer()).create()))
                .enqueue(new NetCallBack<DataTypes.ItemFeedBundle>() {
                    @Override
                    public void onSuccess(DataTypes.ItemFeedBundle bundle) {
                        // Only offset 0 counts as a first load, so a refresh must pass 0 for the
                        // list to be replaced rather than appended to.
                        if (offset == 0) {
                            view.showFeeds(bundle.feeds, bundle.next_offset);
                        } else {
                            view.showMoreFeeds(bundle.feeds, bundle.next_offset);
                        }
                    }

                    @Override
                    public void onFailure(final Exception e) {
                        NetworkException.NetExcep excep = ExpectedExceptionHandler.getNetExcep(e);
                        // These two errors mean the item itself can no longer be read. The view is
                        // told the item is unavailable instead of getting onLoadFailed and the
                        // generic error handling.
                        if (excep == NetworkException.NetExcep.resource_not_found || excep == NetworkException.NetExcep.action_permission_denied) {
                            pageInterface.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.onItemUnavailable();
                                }
                            });
                        } else {
                            view.onLoadFailed();
                            pageInterface.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    handleException(e);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * The action text: a comment opens the comments of what was commented on, any other event
     * what it happened to.
     */
    public void onFeedActionClick(BaseFragment page, BaseItem item, Feed feed) {
        List<BaseItem> objects = feed.getObjects();
        // A feed with no objects falls back to the page's own item, so a comment made on the item
        // opens the item's own comments.
        BaseItem object = objects != null && !objects.isEmpty() ? objects.get(0) : item;
        if (Feed.Action.comment.name().equals(feed.getAction())) {
            // Only the comment action leads to comments; every other action opens its object as a
            // folder or a file.
            CybezoRedirector.gotoComment(page.getActivity(), object.id, false);
        } else {
            open(page, object);
        }
    }

    /**
     * The single actor of a feed: that person's details.
     */
    public void onFeedClick(BaseFragment page, Feed feed, BaseItem item) {
        // Expects the feed to carry at least one actor; only the first one is opened.
        CybezoRedirector.openContactDetail(page.getActivity(), feed.getActors().get(0));
    }

    public void onFeedTargetClick(BaseFragment page, Feed.FeedItem feedItem) {
        open(page, feedItem.item);
    }

    private void open(BaseFragment page, BaseItem item) {
        // Items that are neither folders nor files open nothing.
        if (item instanceof FolderItem) {
            FragmentRedirector.openFolder(page, (FolderItem) item, null);
        } else if (item instanceof FileItem) {
            view.openFile((FileItem) item);
        }
    }
}
