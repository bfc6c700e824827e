/*
 * On layout the view searches its children depth-first for a RecyclerView and keeps the first one
 * it finds. That list decides through canChildScrollUp when the pull may start. A scroll listener
 * on the list calls onLoad when a downward scroll reaches the end. loading blocks further calls
 * until finishLoading, and setLoadEnable turns load-more off without removing the listener.
 */
package com.cybezo.widget.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pull to refresh around a page that holds a list (directly or inside a PageContainer), plus
 * load-more: when the list is scrolled to its end the load listener runs once, until
 * finishLoading. The pull starts only when the list is at its top.
 */
public class CustomRefreshLayout extends SwipeRefreshLayout {

    public interface OnLoadListener {
        void onLoad();
    }

    private OnLoadListener onLoadListener;
    private boolean loadEnable = true;
    private boolean loading;
    private RecyclerView list;

    public CustomRefreshLayout(Context context) {
        super(context);
    }

    public CustomRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setLoadEnable(boolean loadEnable) {
        this.loadEnable = loadEnable;
    }

    public void finishLoading() {
        loading = false;
    }

    @Override
    public boolean canChildScrollUp() {
        // canScrollVertically(-1) is true while the list can still scroll toward its top, and the
        // pull is then refused; without a found list the default check applies.
        return list != null ? list.canScrollVertically(-1) : super.canChildScrollUp();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The search repeats on each layout until a list is found; after that the first list found
        // stays bound.
        if (list == null) {
            list = findList(this);
            if (list != null) {
                list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        // dy > 0 limits this to scrolls toward the end; canScrollVertically(1) is
                        // false only when no content is left below.
                        if (dy > 0 && loadEnable && !loading && onLoadListener != null && !recyclerView.canScrollVertically(1)) {
                            loading = true;
                            onLoadListener.onLoad();
                        }
                    }
                });
            }
        }
    }

    private static RecyclerView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            RecyclerView found = child instanceof RecyclerView ? (RecyclerView) child
                    : child instanceof ViewGroup ? findList((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
