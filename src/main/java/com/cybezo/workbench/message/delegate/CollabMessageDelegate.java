/*
 * Renders collaboration messages. isForViewType accepts Message items of type collab, and the
 * inner holder casts each bundle to Message.CollabItemBundle. From it the holder produces a fixed
 * icon and title, the sender's name, and a content line whose template depends on collab_type.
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

public class CollabMessageDelegate extends BaseMessageDelegate {

    public CollabMessageDelegate(Context context) {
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
                && ((Message) item).isType(MessageType.collab);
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
            return getIconRes(message, (Message.CollabItemBundle) bundle);
        }

        @Override
        protected CharSequence resolveTitle(Message message, Object bundle) {
            return getTitle(message, (Message.CollabItemBundle) bundle);
        }

        protected CharSequence getTitle(Message message, Message.CollabItemBundle bundle) {
            // The title is the same resource string for every collab message and does not depend
            // on the bundle.
            return CollabMessageDelegate.this.context.getString(R.string.menu_collab_message);
        }

        protected CharSequence getSenderText(Message message, Message.CollabItemBundle bundle) {
            // Unlike comment rows, this sender name gets no ": " suffix.
            return bundle.sender_name;
        }

        @Override
        protected CharSequence resolveContent(Message message, Object bundle) {
            return getSubtitle(message, (Message.CollabItemBundle) bundle);
        }

        /**
         * "group" and "department" each use their own template, filled with an empty string and
         * then group_name. Any other value, null included, falls back to the generic template with
         * only the empty string. Calling equals on the literal avoids a NullPointerException when
         * collab_type is null. For example, collab_type "department" with group_name "Sales"
         * formats the department template with "" and "Sales".
         */
        protected CharSequence getSubtitle(Message message, Message.CollabItemBundle bundle) {
            if ("group".equals(bundle.collab_type)) {
                return String.format(CollabMessageDelegate.this.context.getString(R.string.collab_title_info_group), "", bundle.group_name);
            } else if ("department".equals(bundle.collab_type)) {
                return String.format(CollabMessageDelegate.this.context.getString(R.string.collab_title_info_department), "", bundle.group_name);
            }
            return String.format(CollabMessageDelegate.this.context.getString(R.string.collab_title_info), "");
        }

        @Override
        protected CharSequence resolveSender(Message message, Object bundle) {
            return getSenderText(message, (Message.CollabItemBundle) bundle);
        }

        protected int getIconRes(Message message, Message.CollabItemBundle bundle) {
            return R.drawable.vector_message_collaboration;
        }
    }
}
