/*
 * Renders list rows for review messages whose most recent message is a ReviewBundle. The delegate
 * claims such items in isForViewType and builds a ViewHolder. Each resolve hook the holder
 * overrides from BaseMessageItemHolder casts the untyped data to ReviewBundle and forwards it to a
 * typed getter. Sender and content text both branch first on is_review_invitation. For invitations
 * they compare the message's review owner id with the current contact's id. For ordinary entries,
 * the voice flag and unread count decide whether a red highlight is added.
 */
package com.cybezo.workbench.message.delegate;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cybezo.base.baseutils.SpannableHelper;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.model.user.UserInfo;
import com.cybezo.workbench.message.view.BaseMessageItemHolder;
import com.cybezo.zjut.R;

public class ReviewMessageDelegate extends BaseMessageDelegate {

    public ReviewMessageDelegate(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createItemHolder(parent);
    }

    @Override
    public boolean isForViewType(@NonNull Object obj) {
        // Non-Message objects leave accepts false. Both the review type and a ReviewBundle as most
        // recent message are required, so review messages carrying a ReviewProcessBundle are
        // claimed by ReviewProcessMessageDelegate instead.
        boolean accepts = false;
        if (obj instanceof Message) {
            Message msg = (Message) obj;
            accepts = msg.isType(MessageType.review)
                    && (msg.getMost_recent_message() instanceof Message.ReviewBundle);
        }
        return accepts;
    }

    @NonNull
    @Override
    public BaseMessageItemHolder createItemHolder(ViewGroup parent) {
        return new ViewHolder(this, context, parent);
    }

    /**
     * Holder that caches two localized labels and the current contact when it is built, so binding
     * a row needs no extra lookups. The contact is captured once per holder.
     */
    static class ViewHolder extends BaseMessageItemHolder {
        final ReviewMessageDelegate delegate;
        private final String voiceText;
        private final String someoneAtYouText;
        private final UserInfo contact;

        public ViewHolder(ReviewMessageDelegate delegate, Context context, ViewGroup parent) {
            super(context, parent);
            this.delegate = delegate;
            voiceText = context.getString(R.string.voice_with_bracket);
            someoneAtYouText = context.getString(R.string.someone_at_you_with_bracket);
            contact = SettingProvider.getContact(context);
        }

        @Override
        protected int resolveIcon(Message msg, Object data) {
            // The cast throws ClassCastException if data is not a ReviewBundle; the same holds for
            // every resolve hook below.
            return getIconResId(msg, (Message.ReviewBundle) data);
        }

        @Override
        protected CharSequence resolveTitle(Message msg, Object data) {
            return getTitle(msg, (Message.ReviewBundle) data);
        }

        protected CharSequence getTitle(Message msg, Message.ReviewBundle bundle) {
            return bundle.review_name;
        }

        /**
         * For invitations, the sender is empty when the current user owns the review; otherwise it
         * is the bare reviewer name with no colon. For other entries it is the reviewer name
         * followed by ": ". An unread text entry that mentions the current user gets
         * someoneAtYouText prepended, and only that label is coloured red.
         */
        protected CharSequence getSender(Message msg, Message.ReviewBundle bundle) {
            if (bundle.is_review_invitation) {
                // A missing additional_info is treated as not owning the review, so the reviewer
                // name is shown.
                if (msg.getAdditional_info() != null && msg.getAdditional_info().review_owner_id == contact.getId()) {
                    return "";
                } else {
                    return bundle.reviewer_full_name;
                }
            } else {
                // is_voice is tested first, so voice entries never get the mention prefix. The
                // mention scan only runs when the unread count is above zero.
                if (!bundle.is_voice && msg.getUnread_count() > 0 && SpannableHelper.mentionsCurrentUser(delegate.context, bundle.content)) {
                    return SpannableHelper.highlight(someoneAtYouText + bundle.reviewer_full_name + ": ", someoneAtYouText, Color.RED);
                } else {
                    return bundle.reviewer_full_name + ": ";
                }
            }
        }

        @Override
        protected CharSequence resolveSender(Message msg, Object data) {
            return getSender(msg, (Message.ReviewBundle) data);
        }

        /**
         * Invitations yield one of two fixed strings depending on review ownership. Voice entries
         * yield the bracketed voice label, fully red while unread. Text entries pass their content
         * to highlight with the all_reviewer string as the span target and a null colour.
         */
        protected CharSequence getContentText(Message msg, Message.ReviewBundle bundle) {
            if (bundle.is_review_invitation) {
                if (msg.getAdditional_info() != null && msg.getAdditional_info().review_owner_id == contact.getId()) {
                    return delegate.context.getString(R.string.you_start_one_review);
                } else {
                    // The format argument is an empty string, so no name is inserted into this
                    // text.
                    return delegate.context.getString(R.string.someone_invite_join_review, "");
                }
            } else {
                if (bundle.is_voice) {
                    if (msg.getUnread_count() > 0) {
                        return SpannableHelper.highlight(voiceText, voiceText, Color.RED);
                    }
                    return voiceText;
                }
                return SpannableHelper.highlight(bundle.content, delegate.context.getString(R.string.all_reviewer), null);
            }
        }

        @Override
        protected CharSequence resolveContent(Message msg, Object data) {
            return getContentText(msg, (Message.ReviewBundle) data);
        }

        /**
         * Same icon for every review row; msg and bundle are not consulted.
         */
        protected int getIconResId(Message msg, Message.ReviewBundle bundle) {
            return R.drawable.vector_message_review;
        }
    }
}
