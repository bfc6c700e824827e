/*
 * Renders process-collection messages and their notices. isForViewType accepts both types, and the
 * inner holder casts each bundle to Message.CollectionBundle. The title comes from process_name,
 * and the icon is fixed. The sender field depends on the message type, and the subtitle and
 * emphasis depend on bundle.source.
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

public class CollectionMessageDelegate extends BaseMessageDelegate {

    public CollectionMessageDelegate(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        return createItemHolder(viewGroup);
    }

    @Override
    public boolean isForViewType(@NonNull Object item) {
        // One delegate serves both process_collection and process_collection_notice items.
        return item instanceof Message
                && ((Message) item).isType(MessageType.process_collection, MessageType.process_collection_notice);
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
            return getIconRes(message, (Message.CollectionBundle) bundle);
        }

        @Override
        protected CharSequence resolveTitle(Message message, Object bundle) {
            return getTitle(message, (Message.CollectionBundle) bundle);
        }

        /**
         * The title is taken straight from the bundle and can be null if process_name is unset.
         */
        protected CharSequence getTitle(Message message, Message.CollectionBundle bundle) {
            return bundle.process_name;
        }

        // source 1: invited to join, source 2: reopened
        protected boolean isJoinOrReopen(Message.CollectionBundle bundle) {
            return bundle.source == 1 || bundle.source == 2;
        }

        /**
         * Returns true only for sources 1 and 2, false for every other source. A bundle that is
         * not a CollectionBundle makes the cast throw.
         */
        @Override
        protected boolean isEmphasized(Object bundle) {
            if (isJoinOrReopen((Message.CollectionBundle) bundle)) {
                return true;
            }
            return false;
        }

        /**
         * process_collection rows show process_user_name. The only other accepted type,
         * process_collection_notice, shows actor_name.
         */
        protected CharSequence getSenderText(Message message, Message.CollectionBundle bundle) {
            if (message.isType(MessageType.process_collection))
                return bundle.process_user_name;
            return bundle.actor_name;
        }

        @Override
        protected CharSequence resolveContent(Message message, Object bundle) {
            return getSubtitle(message, (Message.CollectionBundle) bundle);
        }

        /**
         * Sources 1, 2 and 3 map to the invite, reopen and upload strings, each formatted with an
         * empty string; any other source gives an empty subtitle. For example, source 3 gives the
         * upload_file string, and source 4 gives "".
         */
        protected CharSequence getSubtitle(Message message, Message.CollectionBundle bundle) {
            if (bundle.source == 1)
                return CollectionMessageDelegate.this.context.getString(R.string.invite_join_collection, "");
            else if (bundle.source == 2)
                return CollectionMessageDelegate.this.context.getString(R.string.reopen_collection, "");
            else if (bundle.source == 3)
                return CollectionMessageDelegate.this.context.getString(R.string.upload_file, "");
            return "";
        }

        @Override
        protected CharSequence resolveSender(Message message, Object bundle) {
            return getSenderText(message, (Message.CollectionBundle) bundle);
        }


        /**
         * Both accepted message types share this icon.
         */
        protected int getIconRes(Message message, Message.CollectionBundle bundle) {
            return R.drawable.vector_message_collection;
        }
    }
}
