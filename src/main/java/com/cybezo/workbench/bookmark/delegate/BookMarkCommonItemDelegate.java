/*
 * Renders personal-space and collab-space bookmarks as rows showing an icon, the space name and a
 * count line. bindItemView picks the icon, title and subtitle from the bookmark type and hands
 * them to the content ViewHolder. The divider stored there is returned to the list decoration
 * through the base BookMarkHolder.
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
import android.widget.TextView;

import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.folderlist.holder.holdertools.ItemHolderTools;
import com.cybezo.model.SpaceType;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.zjut.R;

public class BookMarkCommonItemDelegate extends BookMarkBaseItemDelegate {
    /**
     * Loaded once per delegate, shared by all rows, and passed through decorateDivider on each
     * bind.
     */
    private Drawable divider;

    public BookMarkCommonItemDelegate(Context context) {
        super(context);
        divider = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
    }

    @Override
    protected void bindItemView(@NonNull BookMarkItem bookMarkItem, int i, @NonNull RecyclerView.ViewHolder holder) {
        Context context = getContext();
        if (holder instanceof ViewHolder) {
            int iconResId;
            String title, subTitle;
            // Anything that is not own is treated as collab, which holds because isForViewType
            // selects only these two types.
            if (bookMarkItem.isType(BookMarkType.own)) {
                iconResId = R.drawable.vector_item_icon_internal_personal;
                title = ItemHolderTools.getSpaceName(context, new SpaceType(SpaceType.Type.personal_space));
                // A forbidden personal space shows a no-permission message instead of a count; the
                // collab branch has no such check.
                if (!bookMarkItem.isForbidden()) {
                    int count = 0;
                    if (bookMarkItem.getOwn() == null) {
                        count = 0;
                    } else {
                        count = bookMarkItem.getOwn().getItem_count();
                    }
                    // Example: a count of 3 gives the folder_file_counts text formatted with 3,
                    // while a count of 0 or missing own data gives folder_file_empty.
                    subTitle = count > 0 ? context.getString(R.string.folder_file_counts, count) : context.getString(R.string.folder_file_empty);
                } else {
                    subTitle = context.getString(R.string.has_no_permission_or_has_been_deleted);
                }
            } else {
                iconResId = R.drawable.vector_item_icon_internal_cooperation;
                title = ItemHolderTools.getSpaceName(context, new SpaceType(SpaceType.Type.collab_space));
                int count = 0;
                if (bookMarkItem.getCollab() != null) {
                    count = bookMarkItem.getCollab().getItem_count();
                } else {
                    count = 0;
                }
                // The collab row uses the folder-only strings folder_counts and folder_empty
                // instead of the folder-and-file ones.
                subTitle = count > 0 ? context.getString(R.string.folder_counts, count) : context.getString(R.string.folder_empty);
            }
            ((ViewHolder) holder).bindData(title, subTitle, iconResId, decorateDivider(bookMarkItem, divider));
        }
    }

    @Override
    public boolean isForViewType(@NonNull Object data) {
        // Selects the collab and own bookmark types, leaving departments and other types to other
        // delegates.
        return data instanceof BookMarkItem && ((BookMarkItem) data).isType(BookMarkType.collab, BookMarkType.own);
    }

    @Override
    protected RecyclerView.ViewHolder createItemView(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.folder_home_common_item, parent, false));
    }

    /**
     * ViewBinder fills the fields from their ViewBind ids, and bindData null-checks each one, so a
     * layout missing one of those views still binds.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
        private Drawable divider;
        @ViewBind(id = R.id.company_icon)
        private ImageView icon;
        @ViewBind(id = R.id.depart_name)
        private TextView name;
        @ViewBind(id = R.id.depart_info)
        private TextView info;


        public ViewHolder(View itemView) {
            super(itemView);
            ViewBinder.bind(this, itemView);
        }

        @Override
        public Drawable getDividerDrawable(int i) {
            // Returns the divider from the latest bindData call, or null before the first bind.
            return divider;
        }

        public void bindData(String title, String subTitle, int icon, Drawable itemDivider) {
            if (name != null) {
                name.setText(title);
            }
            if (info != null) {
                info.setText(subTitle);
                info.setVisibility(View.VISIBLE);
            }
            if (this.icon != null) {
                this.icon.setImageResource(icon);
            }
            this.divider = itemDivider;
        }
    }
}
