/*
 * Shows the user's reviews one tab at a time and pages through them. A tab click, or the start of
 * the page, sets reviewType, clears the adapter and asks ReviewListPresenter for the first page;
 * scrolling to the last row asks for the page after the last review shown. Replies come back
 * through onReviewsLoaded, which starts a new list for a first page and appends to the list
 * otherwise. The scroll listener, loadPage and the callback share reviewType, hasMore and loading,
 * so a page is requested only while the last reply said there is more and no request is open.
 */
package com.cybezo.process.review;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.base.actionbar.ActionBarHelperNew;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.review.ReviewProcess;
import com.cybezo.process.review.delegate.ReviewProcessDelegate;
import com.cybezo.process.review.presenter.ReviewListPresenter;
import com.cybezo.process.review.view.IReviewListView;
import com.cybezo.zjut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's reviews, in three tabs: waiting for the user's review, submitted by the user, and all
 * the user reviews ("review_type" picks the first shown). Pages load as the list scrolls to its
 * end; a review opens its details.
 */
public class ReviewListActivity extends BaseActionBarActivity implements IReviewListView {
    private final ListDelegationAdapter<ReviewProcess> adapter = new ListDelegationAdapter<>();
    private ReviewListPresenter presenter;
    /**
     * The index of a tab is the review type sent to the presenter: 0 waiting, 1 submitted, 2 all.
     */
    private final TextView[] tabs = new TextView[3];
    private TextView emptyView;
    private int reviewType;
    private boolean hasMore;
    /**
     * Set by loadPage and cleared by onReviewsLoaded, so further scrolling can't start a second
     * request while one is open.
     */
    private boolean loading;

    @Override
    public boolean initActionBar() {
        ActionBarHelperNew.setupActionBar(this, getString(R.string.my_reviews), true, null);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_list);
        presenter = new ReviewListPresenter(this, this);
        tabs[0] = (TextView) findViewById(R.id.review_tab_waiting);
        tabs[1] = (TextView) findViewById(R.id.review_tab_submitted);
        tabs[2] = (TextView) findViewById(R.id.review_tab_all);
        for (int i = 0; i < tabs.length; i++) {
            final int type = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showType(type);
                }
            });
        }
        emptyView = (TextView) findViewById(R.id.review_empty);
        ReviewProcessDelegate delegate = new ReviewProcessDelegate(this);
        delegate.setOnItemClickListener(new ItemClickListener<ReviewProcess>() {
            @Override
            public void onItemClick(View view, ReviewProcess review, int position) {
                CybezoRedirector.openReview(ReviewListActivity.this, review.id);
            }
        });
        adapter.addDelegate(delegate);
        final RecyclerView list = (RecyclerView) findViewById(R.id.review_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires when the last row is on screen: with 20 rows, a last visible position of
                // 19 meets 19 >= 20 - 1. hasMore starts false, so the first page comes only from
                // showType.
                if (hasMore && !loading && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadPage();
                }
            }
        });
        // A missing extra opens the waiting tab; a value outside 0..2 selects no tab but is still
        // sent as the type.
        showType(getIntent().getIntExtra("review_type", 0));
    }

    private void showType(int type) {
        reviewType = type;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == type);
        }
        // Cleared first so that loadPage asks for the first page rather than the page after the
        // old tab's last review.
        adapter.setItems(null);
        loadPage();
    }

    /**
     * The page after the last review shown.
     */
    private void loadPage() {
        List<ReviewProcess> items = adapter.getItems();
        BaseItem pagingItem = new BaseItem();
        // An id of 0 asks for the first page; otherwise the last shown review's id, say 57, asks
        // for the reviews after it.
        pagingItem.id = items.isEmpty() ? 0 : items.get(items.size() - 1).id;
        loading = true;
        presenter.loadReviews(reviewType, pagingItem);
    }

    @Override
    public void onReviewsLoaded(int reviewType, BaseItem pagingItem, DataTypes.ReviewListResponse response) {
        loading = false;
        // A reply for a tab the user has already left is dropped, so it can't mix into the new
        // tab's list.
        if (reviewType != this.reviewType) {
            return;
        }
        // The reply's pagingItem tells which page it answers: id 0 starts a fresh list, and any
        // other id appends to a copy of the shown items.
        List<ReviewProcess> items = new ArrayList<>(pagingItem.id == 0 ? new ArrayList<ReviewProcess>() : adapter.getItems());
        items.addAll(response.reviews);
        adapter.setItems(items);
        hasMore = response.has_more;
        // The empty text shows only when the whole list is empty, not when a later page adds
        // nothing.
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
