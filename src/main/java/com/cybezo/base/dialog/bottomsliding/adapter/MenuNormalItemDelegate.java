/*
 * Binds a menu entry into a row or cell: the text always, and the icon only where the layout has
 * one. The layout is chosen by the constructor, so subclasses change only the look; isForViewType
 * accepts every MenuItemBean whose type is not group.
 */
package com.cybezo.base.dialog.bottomsliding.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.common.MenuItemBean;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.zjut.R;

import java.util.List;

/**
 * A menu row: the entry's icon, if any, and its text. Takes every entry that is not a group title.
 */
public class MenuNormalItemDelegate extends ListAdapterDelegate<MenuItemBean> {
    /**
     * Used only to inflate the row layout.
     */
    private final Context context;
    /**
     * One layout per delegate, fixed when it is built.
     */
    private final int layout;

    public MenuNormalItemDelegate(Context context) {
        this(context, R.layout.menu_normal_item);
    }

    /**
     * The layout holds a TextView menu_text and may hold an ImageView menu_icon.
     */
    protected MenuNormalItemDelegate(Context context, @LayoutRes int layout) {
        this.context = context;
        this.layout = layout;
    }

    @Override
    public boolean isForViewType(@NonNull Object item) {
        // Takes every MenuItemBean except group titles, so items of any other type are drawn as
        // plain rows.
        return item instanceof MenuItemBean && ((MenuItemBean) item).type != MenuItemBean.MenuType.group;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The layout is inflated without attaching, and the empty subclass exists only because
        // ViewHolder is abstract.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    protected void onBindViewHolder(@NonNull MenuItemBean item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        item.applyTo((TextView) holder.itemView.findViewById(R.id.menu_text));
        ImageView icon = (ImageView) holder.itemView.findViewById(R.id.menu_icon);
        // The icon view is optional in the layout, so its absence is skipped rather than
        // dereferenced.
        if (icon != null) {
            // A resource of 0 means no icon: the view is hidden and its image cleared, so a
            // recycled row keeps no stale icon.
            icon.setVisibility(item.imageResNormal == 0 ? View.GONE : View.VISIBLE);
            icon.setImageResource(item.imageResNormal);
        }
    }
}
