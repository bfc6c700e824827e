package com.cybezo.workbench.message.follow;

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

import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.folderlist.holder.holdertools.ItemHolderTools;
import com.cybezo.model.message.Message;
import com.cybezo.zjut.R;

import java.util.List;

/**
 * A row of the follow messages: the followed file or folder that changed, marked while unread,
 * with a more button.
 */
public class FollowChildItemDelegate extends ListAdapterDelegate<Message.FollowItemBundle> {
    private final Context context;
    private final Drawable divider;
    private ItemClickListener<Message.FollowItemBundle> moreClickListener;

    public FollowChildItemDelegate(Context context) {
        this.context = context;
        divider = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
    }

    public void setMoreClickListener(ItemClickListener<Message.FollowItemBundle> moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.follow_child_item, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull final Message.FollowItemBundle item, final int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        ViewHolder itemHolder = (ViewHolder) holder;
        if (item.item != null) {
            itemHolder.name.setText(item.item.getName());
            ItemHolderTools.setThumbIcon(context, item.item, itemHolder.thumb);
            ItemHolderTools.setDescriptionText(context, item.item, itemHolder.info);
        }
        itemHolder.unreadMark.setVisibility(item.has_read ? View.GONE : View.VISIBLE);
        itemHolder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreClickListener != null) {
                    moreClickListener.onItemClick(v, item, position);
                }
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
        @ViewBind(id = R.id.album_thumb)
        ImageView thumb;
        @ViewBind(id = R.id.album_name)
        TextView name;
        @ViewBind(id = R.id.album_date)
        TextView info;
        @ViewBind(id = R.id.unread_tip)
        View unreadMark;
        @ViewBind(id = R.id.item_more)
        View more;

        ViewHolder(View itemView) {
            super(itemView);
            ViewBinder.bind(this, itemView);
        }

        @Override
        public Drawable getDividerDrawable(int position) {
            return divider;
        }
    }
}
