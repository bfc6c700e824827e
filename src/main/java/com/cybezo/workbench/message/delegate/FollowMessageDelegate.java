/*
 * Renders follow messages. isForViewType accepts Message items of type follow, and the inner
 * holder casts each bundle to Message.FollowItemBundle. Title and subtitle are fixed strings, the
 * sender slot shows the followed item's name, and the holder reports swiping as disabled.
 */
package com.cybezo.workbench.message.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.workbench.message.view.BaseMessageItemHolder;
import com.cybezo.zjut.R;

public class FollowMessageDelegate extends BaseMessageDelegate {

    public FollowMessageDelegate(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        return createItemHolder(viewGroup);
    }

    @Override
    public boolean isForViewType(@NonNull Object item) {
        return item instanceof Message
                && ((Message) item).isType(MessageType.follow);
    }

    @NonNull
    @Override
    public BaseMessageItemHolder createItemHolder(ViewGroup parent) {
        return new ViewHolder(context, parent);
    }

    class ViewHolder extends BaseMessageItemHolder {

        public ViewHolder(Context context, ViewGroup parent) {
            super(context, parent);
        }

        @Override
        protected int resolveIcon(Message message, Object bundle) {
            return getIconRes(message, (Message.FollowItemBundle) bundle);
        }

        @Override
        protected CharSequence resolveTitle(Message message, Object bundle) {
            return getTitle(message, (Message.FollowItemBundle) bundle);
        }

        protected CharSequence getTitle(Message message, Message.FollowItemBundle bundle) {
            // The title does not depend on the message or the bundle.
            return FollowMessageDelegate.this.context.getString(R.string.follow_message);
        }

        /**
         * Only reports swipe as off. BaseMessageDelegate still attaches both swipe-menu listeners
         * when it binds this holder.
         */
        @Override
        protected boolean isSwipeEnabled() {
            return false;
        }

        /**
         * A null item yields an empty string instead of throwing; otherwise the item's name is
         * returned, which may itself be null.
         */
        protected CharSequence getItemName(Message message, Message.FollowItemBundle bundle) {
            if (bundle.item == null)
                return "";
            return bundle.item.name;
        }

        @Override
        protected CharSequence resolveContent(Message message, Object bundle) {
            return getSubtitle(message, (Message.FollowItemBundle) bundle);
        }

        protected CharSequence getSubtitle(Message message, Message.FollowItemBundle bundle) {
            // Formatted with an empty string and identical for every follow message.
            return FollowMessageDelegate.this.context.getString(R.string.has_new_follow_message, "");
        }

        @Override
        protected CharSequence resolveSender(Message message, Object bundle) {
            // The sender slot is filled with the followed item's name, not a person's name.
            return getItemName(message, (Message.FollowItemBundle) bundle);
        }

        protected int getIconRes(Message message, Message.FollowItemBundle bundle) {
            return R.drawable.vector_message_subscribe;
        }
    }
}
