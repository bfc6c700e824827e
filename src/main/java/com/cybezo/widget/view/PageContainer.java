/*
 * The three flags and the three overlay pages feed update. update picks at most one page (loading
 * first, then error, then empty), makes it the only visible overlay and raises it above the
 * content. replacePage adds each page as a child, hidden until update shows it. The loading page
 * starts as a centered ProgressBar. The error page is inflated only on the first getErrorPage
 * call, so setIsError shows nothing before that. bindAdapter keeps the empty flag in step with an
 * adapter.
 */
package com.cybezo.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cybezo.base.framework.EmptyableListDelegationAdapter;
import com.cybezo.zjut.R;

/**
 * Holds a page's content and shows over it the loading page while loading, else the error page
 * on error, else the blank page while the content is empty. The blank page lets touches through,
 * so rows above it (a search entry, a filter) stay usable. The error page comes from the
 * errorLayout attribute.
 */
public class PageContainer extends FrameLayout {
    /**
     * Zero when the attribute is missing, and getErrorPage then returns null.
     */
    private final int errorLayout;
    private View loadingPage;
    private View emptyPage;
    private View errorPage;
    private boolean loading;
    private boolean empty;
    /**
     * Example: if loading and error are both true, only the loading page shows; clearing loading
     * then reveals the error page.
     */
    private boolean error;

    public PageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PageContainer);
        errorLayout = array.getResourceId(R.styleable.PageContainer_errorLayout, 0);
        array.recycle();
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setLoadingPage(progressBar);
    }

    public void setIsLoading(boolean loading) {
        this.loading = loading;
        update();
    }

    public void setIsEmpty(boolean empty) {
        this.empty = empty;
        update();
    }

    public void setIsError(boolean error) {
        this.error = error;
        update();
    }

    public void setLoadingPage(View page) {
        loadingPage = replacePage(loadingPage, page);
        update();
    }

    public void setEmptyPage(View page) {
        emptyPage = replacePage(emptyPage, page);
        update();
    }

    public View getErrorPage() {
        if (errorPage == null && errorLayout != 0) {
            // Inflated with this view as parent only to get its layout params; replacePage adds
            // it.
            errorPage = replacePage(null, LayoutInflater.from(getContext()).inflate(errorLayout, this, false));
            update();
        }
        return errorPage;
    }

    /**
     * The blank page follows the adapter: it shows whenever the adapter is empty, by the
     * adapter's own isEmpty for an EmptyableListDelegationAdapter.
     */
    public void bindAdapter(final RecyclerView.Adapter adapter) {
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                setIsEmpty(adapter instanceof EmptyableListDelegationAdapter
                        ? ((EmptyableListDelegationAdapter) adapter).isEmpty() : adapter.getItemCount() == 0);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                onChanged();
            }
        };
        adapter.registerAdapterDataObserver(observer);
        // Runs once at bind time, so the empty flag is right before the adapter's first change.
        observer.onChanged();
    }

    private View replacePage(View oldPage, View page) {
        if (oldPage != null) {
            removeView(oldPage);
        }
        // A page without layout params fills the container; the ProgressBar keeps its centered
        // wrap params.
        if (page.getLayoutParams() == null) {
            page.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        addView(page);
        page.setVisibility(GONE);
        return page;
    }

    private void update() {
        // shown is null when no flag is set or the chosen page does not exist, and every overlay
        // is then hidden.
        View shown = loading ? loadingPage : error ? errorPage : empty ? emptyPage : null;
        for (View page : new View[]{loadingPage, errorPage, emptyPage}) {
            if (page != null) {
                page.setVisibility(page == shown ? VISIBLE : GONE);
            }
        }
        // bringToFront is skipped when the page is already the last child, which is drawn on top,
        // so the children are not reordered for nothing.
        if (shown != null && getChildAt(getChildCount() - 1) != shown) {
            shown.bringToFront();
        }
    }
}
