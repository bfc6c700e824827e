/*
 * Shows file-search hits by plugging a search core into SearchBaseFragment. The core fetches pages
 * from FileFolderApi.searchItems with the keyword, the folder id and the page number. It shows the
 * full-page loader only for a fresh first search, and after each page it clears the loader and
 * sets the empty page. Row taps, the more menu and the swipe buttons all go to the item event
 * presenter. Item updates, removals and bookmark changes are patched into the shown hits in place,
 * without searching again.
 */
package com.cybezo.search.file;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.api.FileFolderApi;
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.folderlist.callback.IItemEventUpdate;
import com.cybezo.folderlist.folderpage.folderdetail.FolderDetailFragment;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.SearchItem;
import com.cybezo.model.searchItem.ISearchResult;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.search.BaseSearchableAdapter;
import com.cybezo.search.ISearchPageInterface;
import com.cybezo.search.common.BaseSearchCore;
import com.cybezo.search.common.SearchBaseFragment;
import com.cybezo.workbench.bookmark.BookMarkPresenter;
import com.cybezo.workbench.bookmark.view.IBookMarkView;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * A tab of the file search: the files and folders that match, inside the folder of the
 * "spaceLocation" argument or, without one, everywhere. A hit opens its file or folder; its more
 * button and swipe buttons act on it as in a folder's list.
 */
public class FileSearchFragment extends SearchBaseFragment implements ISearchPageInterface, IItemEventUpdate, IBookMarkView {
    /**
     * Zero when there is no spaceLocation or it has no folder; it is passed to searchItems as is.
     */
    private long folderId;
    private RedirectorItemEventPresenter itemEventPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made without arguments is handled, and then searches with folder id 0.
        SpaceLocation spaceLocation = getArguments() == null ? null : (SpaceLocation) getArguments().getSerializable("spaceLocation");
        folderId = spaceLocation != null && spaceLocation.folderItem != null ? spaceLocation.folderItem.id : 0;
        itemEventPresenter = new RedirectorItemEventPresenter(this, this);
        itemEventPresenter.setBookMarkPresenter(new BookMarkPresenter(this, this));
    }

    @Override
    protected void setupAdapter(@NonNull BaseSearchableAdapter adapter) {
        FileSearchItemDelegate delegate = new FileSearchItemDelegate(getContext());
        delegate.setOnItemClickListener(new ItemClickListener<SearchItem>() {
            @Override
            public void onItemClick(View view, SearchItem item, int position) {
                // Anything that is not a file is opened as a folder, in the folder detail's file
                // tab.
                if (item.getItem() instanceof FileItem) {
                    itemEventPresenter.previewFile((FileItem) item.getItem(), null);
                } else {
                    CybezoRedirector.openSpaceLocation(getContext(), new SpaceLocation((FolderItem) item.getItem()), FolderDetailFragment.TAG.file.name());
                }
            }
        });
        delegate.setItemClickListener(new ItemClickListener<SearchItem>() {
            @Override
            public void onItemClick(View view, final SearchItem item, int position) {
                // The more button opens the item's menu, and the chosen entry's text becomes the
                // action name. This is the same kind of name that the swipe buttons pass as their
                // title.
                itemEventPresenter.showItemMenu(item.getItem(), new MenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(MenuItemBean menuItem, View itemView, int index) {
                        itemEventPresenter.handleMenuAction(item.getItem(), menuItem.text);
                    }
                });
            }
        });
        delegate.setMenuClickListener(new OnSwipeMenuClickListener<SearchItem>() {
            @Override
            public void onSwipeMenuClick(View view, String title, SearchItem item, int position) {
                itemEventPresenter.handleMenuAction(item.getItem(), title);
            }
        });
        adapter.addDelegate(delegate);
    }

    @Override
    protected BaseSearchCore createSearchCore() {
        return new BaseSearchCore<SearchItem>() {
            @Override
            protected ISearchResult<SearchItem> fetchPage(String keyword, int page) throws IOException {
                return NetEngine.request(FileFolderApi.searchItems(keyword, folderId, page)).execute();
            }

            @Override
            protected void onPageLoaded(String keyword, int page, int count) {
                // After every page the empty page reflects the adapter's total data count, so a
                // later page with no hits does not blank a list that already has some.
                setEmptyState(getAdapter().getDataCount() == 0);
                setLoading(false);
            }

            @Override
            protected void setLoadingState(boolean isLoadMore, boolean isPending) {
                // The full-page loader is shown only when neither isLoadMore nor isPending is set;
                // load-more pages rely on the list's own footer.
                if (!isLoadMore && !isPending) {
                    setLoading(true);
                }
            }
        };
    }

    @Override
    protected boolean isLoadEnabled() {
        // Always true, so loading more is never ruled out by this page.
        return true;
    }

    @Override
    public void search(String keyword) {
        // Each new keyword starts again from the first page.
        searchCore.searchFirstPage(keyword);
    }

    /**
     * The row of each hit whose item is among the given ones takes that item's new state, or is
     * dropped.
     */
    private void updateHits(final BaseItem[] items, final boolean remove) {
        // The work is posted to the UI thread, where the adapter's list can be changed and
        // notified.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<BaseItem> changed = Arrays.asList(items);
                List<Object> hits = getAdapter().getItems();
                // Walking backwards keeps the indexes not yet visited valid after a removal: with
                // matches at 1 and 3, removing 3 first leaves 1 in place.
                for (int i = hits.size() - 1; i >= 0; i--) {
                    SearchItem hit = (SearchItem) hits.get(i);
                    // Matching uses the items' equals, and an update puts in the changed object so
                    // the row shows its new state.
                    int index = changed.indexOf(hit.getItem());
                    if (index < 0) {
                        continue;
                    }
                    if (remove) {
                        hits.remove(i);
                        getAdapter().notifyItemRemoved(i);
                    } else {
                        hit.item = changed.get(index);
                        getAdapter().notifyItemChanged(i);
                    }
                }
                // Removing the last hit brings back the no-result page.
                setEmptyState(getAdapter().getDataCount() == 0);
            }
        });
    }

    @Override
    public void onItemsUpdated(BaseItem... items) {
        updateHits(items, false);
    }

    @Override
    public void onItemsRemoved(BaseItem... items) {
        updateHits(items, true);
    }

    @Override
    public void onItemsAdded(BaseItem... items) {
    }

    @Override
    public void onBookMarkChanged(IBookMarkBean bean, boolean isMarked) {
        // Only bookmarks that are BaseItems can be hits, and they are refreshed in place.
        if (bean instanceof BaseItem) {
            updateHits(new BaseItem[]{(BaseItem) bean}, false);
        }
    }
}
