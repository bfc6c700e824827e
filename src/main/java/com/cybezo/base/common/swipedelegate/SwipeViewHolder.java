/*
 * Puts a list row's own holder inside a swipe layout and fills the space behind it with text
 * buttons built from menu entries. The content view is the layout's first child and every later
 * child is a button, so setMenuItems can drop the old buttons by index before it adds new ones. A
 * tap reaches the one stored listener. That listener is either a raw entry listener or one wrapped
 * by setOnMenuClickListener to pass the row's item and current position.
 */
package com.cybezo.base.common.swipedelegate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.base.common.MenuItemBean;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.widget.Utils;
import com.cybezo.widget.view.SwipeMenuLayout;

import java.util.Arrays;
import java.util.List;

/**
 * Wraps a row's holder so that swiping the row to the left shows buttons behind it. The buttons
 * are set on each bind; a tap closes the row, then reports the button.
 */
public class SwipeViewHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
    public final RecyclerView.ViewHolder contentHolder;
    private final SwipeMenuLayout swipeLayout;
    private ItemClickListener<MenuItemBean> menuItemClickListener;

    public SwipeViewHolder(Context context, ViewGroup parent, RecyclerView.ViewHolder contentHolder) {
        super(new SwipeMenuLayout(context));
        this.contentHolder = contentHolder;
        // itemView is the SwipeMenuLayout made in the super call; the content holder's view
        // becomes its first child below.
        swipeLayout = (SwipeMenuLayout) itemView;
        swipeLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        swipeLayout.addView(contentHolder.itemView);
    }

    public void setMenuItems(MenuItemBean... items) {
        setMenuItems(Arrays.asList(items));
    }

    /**
     * Replaces the buttons and closes the row.
     */
    public void setMenuItems(List<MenuItemBean> items) {
        // Closing first means a recycled row that was left open starts closed with its new
        // buttons.
        swipeLayout.closeMenu(null);
        // Removes every child after index 0, the content view; when only the content view is there
        // the count is 0 and nothing is removed.
        swipeLayout.removeViews(1, swipeLayout.getChildCount() - 1);
        Context context = itemView.getContext();
        int padding = Utils.dp2px(context, 16);
        for (int i = 0; i < items.size(); i++) {
            final MenuItemBean item = items.get(i);
            // Copies for the click handler, which needs final values; index is the button's place
            // in the list, counted from 0.
            final int index = i;
            TextView button = new TextView(context);
            button.setGravity(Gravity.CENTER);
            button.setMinWidth(Utils.dp2px(context, 72));
            button.setPadding(padding, 0, padding, 0);
            // The entry's looks are applied after the defaults, so an entry's own gravity replaces
            // the centring.
            item.applyTo(button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    swipeLayout.closeMenu(new Runnable() {
                        @Override
                        public void run() {
                            if (menuItemClickListener != null) {
                                // The listener is read when the close finishes, not when the
                                // button is built, so the listener set last is the one used.
                                menuItemClickListener.onItemClick(v, item, index);
                            }
                        }
                    });
                }
            });
            swipeLayout.addView(button);
        }
    }

    public void clearMenuItems() {
        // Passes an empty list: every button is removed and the row is closed.
        setMenuItems();
    }

    /**
     * The listener gets the tapped button's entry and its index among the buttons.
     */
    public void setOnMenuItemClickListener(ItemClickListener<MenuItemBean> listener) {
        menuItemClickListener = listener;
    }

    /**
     * The listener gets the button's text, the row's item and the row's position.
     */
    public <T> void setOnMenuClickListener(final T item, final OnSwipeMenuClickListener<T> listener) {
        menuItemClickListener = listener == null ? null : new ItemClickListener<MenuItemBean>() {
            @Override
            public void onItemClick(View view, MenuItemBean menuItem, int index) {
                // getAdapterPosition is read at tap time, so it follows moves made since binding;
                // it is RecyclerView.NO_POSITION when the row is no longer bound to an adapter
                // position.
                listener.onSwipeMenuClick(view, menuItem.text, item, getAdapterPosition());
            }
        };
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeLayout.setSwipeEnable(enabled);
    }

    @Override
    public Drawable getDividerDrawable(int position) {
        // Uses the content holder's divider when that holder provides one, and null otherwise.
        if (contentHolder instanceof ListDividerItemDecoration.DividerOperateInterface) {
            return ((ListDividerItemDecoration.DividerOperateInterface) contentHolder).getDividerDrawable(position);
        }
        return null;
    }
}
