/*
 * Renders list rows for share_link messages. The delegate claims them and the holder casts the
 * data to ShareItemBundle in each resolve hook. The title is the shared item's name and the sender
 * is the sender's full name. Content text is picked by item_type and then by source, and every row
 * uses the same share icon.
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

public class ShareMessageDelegate extends BaseMessageDelegate {

    public ShareMessageDelegate(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createItemHolder(parent);
    }

    @Override
    public boolean isForViewType(@NonNull Object obj) {
        // Only the message type is tested here. The holder's casts rely on share_link data always
        // being a ShareItemBundle.
        return obj instanceof Message
                && ((Message) obj).isType(MessageType.share_link);
    }

    @NonNull
    @Override
    public BaseMessageItemHolder createItemHolder(ViewGroup parent) {
        return new ViewHolder(this, context, parent);
    }

    static class ViewHolder extends BaseMessageItemHolder {
        /**
         * Kept so getContentText can read localized strings through delegate.context.
         */
        final ShareMessageDelegate delegate;

        public ViewHolder(ShareMessageDelegate delegate, Context context, ViewGroup parent) {
            super(context, parent);
            this.delegate = delegate;
        }

        @Override
        protected int resolveIcon(Message msg, Object data) {
            return getIconResId(msg, (Message.ShareItemBundle) data);
        }

        @Override
        protected CharSequence resolveTitle(Message msg, Object data) {
            return getTitle(msg, (Message.ShareItemBundle) data);
        }

        protected CharSequence getTitle(Message msg, Message.ShareItemBundle bundle) {
            return bundle.item_name;
        }

        protected CharSequence getSender(Message msg, Message.ShareItemBundle bundle) {
            // Returned as-is with no ": " suffix, unlike the review delegates' ordinary entries.
            return bundle.sender_full_name;
        }

        @Override
        protected CharSequence resolveSender(Message msg, Object data) {
            return getSender(msg, (Message.ShareItemBundle) data);
        }

        /**
         * Calling equals on the literal means a null item_type goes to the folder branch instead
         * of throwing. Sources 2 and 4 give the same text for files and folders. Source 1 and any
         * unlisted source share each kind's default text. For example, item_type "folder" with
         * source 3 returns someone_share_folder_to_you_1.
         */
        protected CharSequence getContentText(Message msg, Message.ShareItemBundle bundle) {
            if ("file".equals(bundle.item_type)) {
                if (bundle.source == 1) {
                    // Every string here is formatted with an empty argument, so no name is
                    // inserted.
                    return delegate.context.getString(R.string.someone_share_file_to_you_1, "");
                } else if (bundle.source == 2) {
                    return delegate.context.getString(R.string.someone_reopen_the_share, "");
                } else if (bundle.source == 4) {
                    return delegate.context.getString(R.string.someone_update_the_msg_for_share, "");
                }
                // Any file source other than 2 or 4 lands here, giving the same text as source 1.
                return delegate.context.getString(R.string.someone_share_file_to_you_1, "");
            } else {
                if (bundle.source == 1) {
                    return delegate.context.getString(R.string.someone_share_folder_to_you_1, "");
                } else if (bundle.source == 2) {
                    return delegate.context.getString(R.string.someone_reopen_the_share, "");

                } else if (bundle.source == 4) {
                    return delegate.context.getString(R.string.someone_update_the_msg_for_share, "");
                }
                // Folder fallback mirrors the file branch, with source 1 and unlisted sources
                // sharing the folder text.
                return delegate.context.getString(R.string.someone_share_folder_to_you_1, "");
            }
        }

        @Override
        protected CharSequence resolveContent(Message msg, Object data) {
            return getContentText(msg, (Message.ShareItemBundle) data);
        }

        /**
         * Icon is fixed; item type and source do not change it.
         */
        protected int getIconResId(Message msg, Message.ShareItemBundle bundle) {
            return R.drawable.vector_message_share;
        }
    }
}
