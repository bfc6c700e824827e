/*
 * Renders comment messages. isForViewType accepts Message items of type comment, and the inner
 * holder casts each bundle to Message.CommentBundle. The title is item_name, the icon is fixed,
 * and the sender line always ends in ": ". The content is either a voice placeholder or the
 * comment text with the all-collaborators phrase highlighted. Red marks are used for unread voice
 * messages and for unread text that mentions the current user.
 */
package com.cybezo.workbench.message.delegate;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cybezo.base.baseutils.SpannableHelper;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.workbench.message.view.BaseMessageItemHolder;
import com.cybezo.zjut.R;

public class CommentMessageDelegate extends BaseMessageDelegate {

    public CommentMessageDelegate(Context context) {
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
                && ((Message) item).isType(MessageType.comment);
    }

    @NonNull
    @Override
    public BaseMessageItemHolder createItemHolder(ViewGroup parent) {
        return new ViewHolder(context, parent);
    }

    class ViewHolder extends BaseMessageItemHolder {

        /**
         * Resolved once per holder, so binding does not look up these strings again.
         */
        private final String voiceHint;
        private final String mentionHint;

        public ViewHolder(Context context, ViewGroup parent) {
            super(context, parent);
            voiceHint = context.getString(R.string.voice_with_bracket);
            mentionHint = context.getString(R.string.someone_at_you_with_bracket);
        }

        @Override
        protected int resolveIcon(Message message, Object bundle) {
            return getIconRes(message, (Message.CommentBundle) bundle);
        }

        @Override
        protected CharSequence resolveTitle(Message message, Object bundle) {
            return getTitle(message, (Message.CommentBundle) bundle);
        }

        protected CharSequence getTitle(Message message, Message.CommentBundle bundle) {
            return bundle.item_name;
        }

        /**
         * The red mention prefix is added only when all three hold: the comment is not voice, the
         * unread count is above zero, and the content mentions the current user. The conditions
         * are checked in that order, so the content is scanned only when the first two pass.
         * Otherwise the result is user_full_name + ": ".
         */
        protected CharSequence getSenderText(Message message, Message.CommentBundle bundle) {
            if (!bundle.is_voice && message.getUnread_count() > 0 && SpannableHelper.mentionsCurrentUser(CommentMessageDelegate.this.context, bundle.content)) {
                return SpannableHelper.highlight(mentionHint + bundle.user_full_name + ": ",
                        mentionHint, Color.RED);
            }
            return bundle.user_full_name + ": ";
        }

        @Override
        protected CharSequence resolveContent(Message message, Object bundle) {
            return getContentText(message, (Message.CommentBundle) bundle);
        }

        /**
         * A voice comment shows the voice hint, in red while unread and plain once the unread
         * count is 0. A text comment shows its content with the all-collaborators phrase
         * highlighted, passing null as the color.
         */
        protected CharSequence getContentText(Message message, Message.CommentBundle bundle) {
            if (bundle.is_voice) {
                if (message.getUnread_count() > 0) {
                    return SpannableHelper.highlight(voiceHint, voiceHint, Color.RED);
                }
                return voiceHint;
            } else {
                return SpannableHelper.highlight(bundle.content, CommentMessageDelegate.this.context.getString(R.string.all_collaber), null);
            }
        }

        @Override
        protected CharSequence resolveSender(Message message, Object bundle) {
            return getSenderText(message, (Message.CommentBundle) bundle);
        }

        /**
         * Every comment row gets this icon, whatever the bundle holds.
         */
        protected int getIconRes(Message message, Message.CommentBundle bundle) {
            return R.drawable.vector_message_comment;
        }
    }
}
