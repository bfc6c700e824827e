/*
 * Shows a paged feed list for one item inside a tab, with pull-to-refresh and load-more. onCreate
 * reads the item and the fromPreview flag from the arguments built by createArguments and creates
 * the presenter. createContentView then binds the views and wires the listeners, so setupViews
 * must run after binding. The callbacks showFeeds and showMoreFeeds replace or append entries on
 * the UI thread and store the next offset in pageOffset, which the following load request uses.
 * Clicks on entries go to the presenter, with this fragment as the view.
 */
package com.cybezo.folderlist.folderpage.feed;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.base.common.Blankpage;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.EmptyableListDelegationAdapter;
import com.cybezo.base.tab.TabLayoutManager;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.folderlist.folderpage.folderdetail.FolderDetailFragment;
import com.cybezo.model.Feed;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.widget.view.PageContainer;
import com.cybezo.zjut.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Feed lists.
 */
public class ItemFeedListFragment extends BaseFragment implements IFeedView {

    BaseItem item;
    @ViewBind(id = R.id.list)
    RecyclerView recyclerView;
    @ViewBind(id = R.id.refresh_layout)
    CustomRefreshLayout refreshLayout;
    @ViewBind(id = R.id.page_content)
    PageContainer pageContainer;
    EmptyableListDelegationAdapter<Feed> feedAdapter;
    /**
     * The single backing list given to the adapter: every callback changes this list and then
     * passes it to setItems again.
     */
    final List<Feed> feeds = new ArrayList<>();
    private boolean fromPreview;
    FeedPresenter presenter;

    /**
     * The keys "ItemInfo" and "fromPreview" must match the ones read in onCreate, and the item
     * must be Serializable to go into the bundle.
     */
    public static Bundle createArguments(BaseItem item, boolean fromPreview) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("ItemInfo", item);
        bundle.putBoolean("fromPreview", fromPreview);
        return bundle;
    }

    private void setupViews() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts again from the first page; the offset returned with the result
                // then replaces this value.
                pageOffset = 0;
                presenter.loadFeeds(item, pageOffset);
            }
        });
        refreshLayout.setOnLoadListener(new CustomRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more waits 500 ms before requesting, and reads pageOffset when the delay
                // ends, not when the gesture fired.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        presenter.loadFeeds(item, pageOffset);
                    }
                }, 500);
            }
        });
        FragmentActivity context = getActivity();
        recyclerView.addItemDecoration(new ListDividerItemDecoration(context));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        feedAdapter = new EmptyableListDelegationAdapter<>();
        // The delegate receives the item, and each of its three click listeners forwards to a
        // different presenter method.
        FeedItemDelegate delegate = new FeedItemDelegate(context, item);
        delegate.setActionClickListener(new ItemClickListener<Feed>() {
            @Override
            public void onItemClick(View view, Feed feed, int position) {
                presenter.onFeedActionClick(ItemFeedListFragment.this, item, feed);
            }
        });
        delegate.setItemClickListener(new ItemClickListener<Feed>() {
            @Override
            public void onItemClick(View view, Feed feed, int position) {
                presenter.onFeedClick(ItemFeedListFragment.this, feed, item);
            }
        });
        delegate.setTargetClickListener(new ItemClickListener<Feed.FeedItem>() {
            @Override
            public void onItemClick(View view, Feed.FeedItem feedItem, int position) {
                presenter.onFeedTargetClick(ItemFeedListFragment.this, feedItem);
            }
        });
        feedAdapter.addDelegate(delegate);
        recyclerView.setAdapter(feedAdapter);

        // The container watches the adapter, so an empty feed list shows the blank_feed page.
        pageContainer.bindAdapter(feedAdapter);
        pageContainer.setEmptyPage(Blankpage.create(getActivity(), getString(R.string.blank_feed)));
    }

    // offset of the next page to load
    long pageOffset = 0;

    @Override
    public void onLoadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.finishLoading();
                // Only a failed first-page load clears the list; if a load-more fails, the pages
                // already shown stay.
                if (pageOffset == 0) {
                    feeds.clear();
                    feedAdapter.setItems(feeds);
                }
            }
        });
    }

    @Override
    public void showMoreFeeds(final List<Feed> feedPages, final long loadOffset) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The offset is stored even when the page comes back empty.
                pageOffset = loadOffset;
                refreshLayout.finishLoading();
                if (feedPages != null && !feedPages.isEmpty()) {
                    feeds.addAll(feedPages);
                    feedAdapter.setItems(feeds);
                } else {
                    // A null or empty page means there is no more data, so load-more stays off
                    // until showFeeds turns it back on.
                    refreshLayout.setLoadEnable(false);
                    feedAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected String getPageName() {
        return ItemFeedListFragment.class.toString();
    }

    @Override
    public void openFile(FileItem fileItem) {
        // When opened from a preview, this closes the host activity instead of starting another
        // preview.
        if (fromPreview) {
            getActivity().finish();
        } else {
            CybezoRedirector.previewFile(getActivity(), fileItem, false, null, null);
        }
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.common_recyclerview_loading_layout_v2, null);
        ViewBinder.bind(ItemFeedListFragment.this, root);
        setupViews();
        return root;
    }

    @Override
    public void onPageVisibilityChanged(boolean isVisibleToUser, Bundle args) {
        super.onPageVisibilityChanged(isVisibleToUser, args);
        if (isVisibleToUser) {
            // Every time the page becomes visible, it reloads from offset 0; pageOffset is updated
            // only when showFeeds arrives.
            presenter.loadFeeds(item, 0);
        }
    }

    @Override
    public void showFeeds(final List<Feed> feeds, final long offset) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pageOffset = offset;
                // The qualified name is needed because the parameter feeds hides the field of the
                // same name.
                ItemFeedListFragment.this.feeds.clear();
                if (feeds != null) {
                    ItemFeedListFragment.this.feeds.addAll(feeds);
                }
                feedAdapter.setItems(ItemFeedListFragment.this.feeds);
                // Turns load-more back on, because showMoreFeeds may have switched it off after
                // reaching the end.
                refreshLayout.setLoadEnable(true);
            }
        });
    }

    public void showFilesTab() {
        TabLayoutManager.selectTab(this, FolderDetailFragment.TAG.file.getTag());
    }

    @Override
    public void onItemUnavailable() {
        // For a folder, the feed tab is hidden and the files tab is selected; for anything else,
        // the page is left through back navigation.
        if (item.isFolder()) {
            TabLayoutManager.hideTab(this, FolderDetailFragment.TAG.feed.getTag());
            showFilesTab();
        } else {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments must not be null here, so the fragment has to be created with
        // createArguments.
        item = (BaseItem) args.getSerializable("ItemInfo");
        fromPreview = args.getBoolean("fromPreview");
        presenter = new FeedPresenter(this, this);
    }
}
