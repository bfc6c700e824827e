package com.cybezo.folderlist.folderpage.feed;

import com.cybezo.model.Feed;
import com.cybezo.model.item.FileItem;

import java.util.List;

/**
 * A page showing the feed of a file or folder, as FeedPresenter fills it. offset is where the
 * next page starts.
 */
public interface IFeedView {

    void showFeeds(List<Feed> feeds, long offset);

    void showMoreFeeds(List<Feed> feeds, long offset);

    void onLoadFailed();

    /**
     * The item is gone, or the user may no longer see it.
     */
    void onItemUnavailable();

    void openFile(FileItem fileItem);
}
