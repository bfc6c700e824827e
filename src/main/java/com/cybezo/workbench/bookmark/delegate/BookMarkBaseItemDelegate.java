/*
 * Base adapter delegate for bookmark rows. Every row is built as three nested holders: a
 * SwipeViewHolder wrapping a BookMarkHolder, which adds a pin marker around the subclass's own
 * content holder. Subclasses supply the content view through createItemView and fill it through
 * bindItemView. This class sets up the swipe buttons for removing and pinning, and forwards their
 * clicks by label text to the listener given to setMenuClickListener. decorateDivider is a hook
 * that subclasses pass their divider through; here it returns the divider unchanged.
 */
package com.cybezo.workbench.bookmark.delegate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.base.common.swipedelegate.SwipeViewHolder;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.zjut.R;

import java.util.List;

public abstract class BookMarkBaseItemDelegate extends ListAdapterDelegate<BookMarkItem> {
    private Context context;
    /**
     * May be null or set after binding, because click handlers read this field at click time; a
     * listener set later still applies to rows already bound.
     */
    OnSwipeMenuClickListener<BookMarkItem> menuClickListener;

    public BookMarkBaseItemDelegate(Context context) {
        this.context = context;
    }

    static class BookMarkHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
        private ImageView topTagView;
        final RecyclerView.ViewHolder contentHolder;

        /**
         * Inflates the layout that holds the pin marker and inserts the content holder's view as
         * its first child, ahead of the views from that layout.
         */
        public BookMarkHolder(Context context, ViewGroup parent, @NonNull RecyclerView.ViewHolder contentHolder) {
            super(LayoutInflater.from(context).inflate(R.layout.bookmark_base_layout_with_top, parent, false));
            topTagView = (ImageView) itemView.findViewById(R.id.img_top_tag);
            this.contentHolder = contentHolder;
            ((ViewGroup) itemView).addView(contentHolder.itemView, 0);
        }

        /**
         * Passes the divider lookup to the wrapped content holder, so the list decoration sees
         * each subclass's divider through the wrapper. A content holder without the interface gets
         * null.
         */
        @Override
        public Drawable getDividerDrawable(int position) {
            if (contentHolder instanceof ListDividerItemDecoration.DividerOperateInterface) {
                return ((ListDividerItemDecoration.DividerOperateInterface) contentHolder).getDividerDrawable(position);
            }

            return null;
        }

        public void setTopTagVisible(boolean visible) {
            topTagView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected Drawable decorateDivider(BookMarkItem item, Drawable original) {
        return original;
    }

    @Override
    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Final so that every row has the same nesting, which onBindViewHolder relies on when it
        // casts the swipe holder's content back to BookMarkHolder.
        return new SwipeViewHolder(context, parent, new BookMarkHolder(context, parent, createItemView(parent)));
    }

    protected abstract RecyclerView.ViewHolder createItemView(ViewGroup parent);

    protected Context getContext() {
        return context;
    }

    public void setMenuClickListener(OnSwipeMenuClickListener<BookMarkItem> menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    protected abstract void bindItemView(@NonNull BookMarkItem bookMarkItem, int position, @NonNull RecyclerView.ViewHolder contentHolder);

    @Override
    protected final void onBindViewHolder(@NonNull final BookMarkItem bookMarkItem, int i, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> list) {
        if (viewHolder instanceof SwipeViewHolder) {
            SwipeViewHolder swipeViewHolder = (SwipeViewHolder) viewHolder;
            // The buttons are rebuilt on every bind because the pin label depends on the item's
            // current state: a pinned item offers cancel_from_top and an unpinned one offers
            // set_to_top.
            MenuItemBean deleteBtn = new MenuItemBean(context.getString(R.string.delete_common_use))
                    .setTextColor(ContextCompat.getColor(context, R.color.white))
                    .setBgColor(ContextCompat.getColor(context, R.color.swipe_button_bg_common_use));
            MenuItemBean topBtn = new MenuItemBean(context.getString(bookMarkItem.isTop() ? R.string.cancel_from_top : R.string.set_to_top))
                    .setTextColor(ContextCompat.getColor(context, R.color.white))
                    .setBgColor(ContextCompat.getColor(context, R.color.swipe_button_bg_top));
            swipeViewHolder.setMenuItems(deleteBtn, topBtn);

            swipeViewHolder.setOnMenuItemClickListener(new ItemClickListener<MenuItemBean>() {
                @Override
                public void onItemClick(View view, MenuItemBean menuItemBean, int i) {
                    if (menuClickListener != null) {
                        // The button's label text is passed as the action, which is the form
                        // BookMarkPresenter.handleMenuAction compares against; the position
                        // argument is always 0.
                        menuClickListener.onSwipeMenuClick(view, menuItemBean.text, bookMarkItem, 0);
                    }
                }
            });

            // contentHolder is expected to be the BookMarkHolder built in onCreateViewHolder.
            BookMarkHolder contentHolder = (BookMarkHolder) swipeViewHolder.contentHolder;
            if (contentHolder != null) {
                // Runs on every bind, so a recycled row that showed the marker hides it for an
                // unpinned item.
                contentHolder.setTopTagVisible(bookMarkItem.isTop());
                bindItemView(bookMarkItem, i, contentHolder.contentHolder);
            }
        }
    }

    @Override
    public boolean isForViewType(@NonNull Object data) {
        // Accepts any BookMarkItem; both subclasses narrow this by bookmark type.
        return data instanceof BookMarkItem;
    }
}
