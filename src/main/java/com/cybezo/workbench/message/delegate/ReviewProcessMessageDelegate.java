/*
 * Renders list rows for review messages whose most recent message is a ReviewProcessBundle, using
 * the same holder pattern as the review delegate. Here an integer source field chooses sender and
 * content. Source 1 follows the invitation logic and source 5 the ordinary-entry logic of
 * ReviewMessageDelegate. Sources 6 and 7 show an empty sender with pass or not-pass text. Sources
 * 8 and 9 show the reviewer name with close or return text, and any other source shows the
 * reviewer name with empty content. The current contact is read once in the holder's constructor
 * for the ownership checks.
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

public class ReviewProcessMessageDelegate extends BaseMessageDelegate {

    public ReviewProcessMessageDelegate(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createItemHolder(parent);
    }

    @Override
    public boolean isForViewType(@NonNull Object obj) {
        // Both the review type and a ReviewProcessBundle are needed; this split keeps it from
        // overlapping with ReviewMessageDelegate, which requires a ReviewBundle.
        boolean accepts = false;
        if (obj instanceof Message) {
            Message msg = (Message) obj;
            accepts = msg.isType(MessageType.review)
                    && (msg.getMost_recent_message() instanceof Message.ReviewProcessBundle);
        }
        return accepts;
    }

    @NonNull
    @Override
    public BaseMessageItemHolder createItemHolder(ViewGroup parent) {
        return new ViewHolder(this, context, parent);
    }

    static class ViewHolder extends BaseMessageItemHolder {
        final ReviewProcessMessageDelegate delegate;
        private final String voiceText;
        private final String someoneAtYouText;
        private final UserInfo contact;

        public ViewHolder(ReviewProcessMessageDelegate delegate, Context context, ViewGroup parent) {
            super(context, parent);
            this.delegate = delegate;
            voiceText = context.getString(R.string.voice_with_bracket);
            someoneAtYouText = context.getString(R.string.someone_at_you_with_bracket);
            contact = SettingProvider.getContact(context);
        }

        @Override
        protected int resolveIcon(Message msg, Object data) {
            return getIconResId(msg, (Message.ReviewProcessBundle) data);
        }

        @Override
        protected CharSequence resolveTitle(Message msg, Object data) {
            return getTitle(msg, (Message.ReviewProcessBundle) data);
        }

        protected CharSequence getTitle(Message msg, Message.ReviewProcessBundle bundle) {
            return bundle.review_name;
        }

        /**
         * Checks source in a fixed chain; anything not matched falls through to the bare reviewer
         * name. For example, source 8 matches no branch and returns reviewer_full_name without a
         * colon, while its content becomes the close text.
         */
        protected CharSequence getSender(Message msg, Message.ReviewProcessBundle bundle) {
            if (bundle.source == 1) {
                // Null additional_info counts as not owning the review, so the reviewer name is
                // returned.
                if (msg.getAdditional_info() != null && msg.getAdditional_info().review_owner_id == contact.getId()) {
                    return "";
                } else {
                    return bundle.reviewer_full_name;
                }
            } else if (bundle.source == 5) {
                // The voice check comes first, so voice entries never get the red mention prefix.
                // Mentions are scanned only while the message has unread items.
                if (!bundle.is_voice && msg.getUnread_count() > 0 && SpannableHelper.mentionsCurrentUser(delegate.context, bundle.content)) {
                    return SpannableHelper.highlight(someoneAtYouText + bundle.reviewer_full_name + ": ", someoneAtYouText, Color.RED);
                } else {
                    return bundle.reviewer_full_name + ": ";
                }

            } else if (bundle.source == 6) {
                // Sources 6 and 7 show no sender, leaving the pass or not-pass text on its own.
                return "";
            } else if (bundle.source == 7) {
                return "";
            }

            // Reached for sources 8, 9 and any value not listed above.
            return bundle.reviewer_full_name;
        }

        @Override
        protected CharSequence resolveSender(Message msg, Object data) {
            return getSender(msg, (Message.ReviewProcessBundle) data);
        }

        /**
         * Maps each handled source to one fixed string or highlighted text. Sources 1 and 5 match
         * ReviewMessageDelegate's invitation and ordinary branches, including the red voice label
         * while unread and the all_reviewer highlight for text.
         */
        protected CharSequence getContentText(Message msg, Message.ReviewProcessBundle bundle) {
            if (bundle.source == 1) {
                if (msg.getAdditional_info() != null && msg.getAdditional_info().review_owner_id == contact.getId()) {
                    return delegate.context.getString(R.string.you_start_one_review);
                } else {
                    return delegate.context.getString(R.string.someone_invite_join_review, "");
                }
            } else if (bundle.source == 5) {
                if (bundle.is_voice) {
                    if (msg.getUnread_count() > 0) {
                        return SpannableHelper.highlight(voiceText, voiceText, Color.RED);
                    }
                    return voiceText;
                }
                return SpannableHelper.highlight(bundle.content, delegate.context.getString(R.string.all_reviewer), null);
            } else if (bundle.source == 6) {
                return delegate.context.getString(R.string.review_passed);
            } else if (bundle.source == 7) {
                return delegate.context.getString(R.string.review_not_passed);
            } else if (bundle.source == 8) {
                // Sources 8 and 9 format their strings with an empty argument, so no name is
                // placed in the text.
                return delegate.context.getString(R.string.review_close_by_someone, "");
            } else if (bundle.source == 9) {
                return delegate.context.getString(R.string.review_return_by_someone, "");
            }
            // An unlisted source gives empty content, while getSender still returns the reviewer
            // name for it.
            return "";
        }

        @Override
        protected CharSequence resolveContent(Message msg, Object data) {
            return getContentText(msg, (Message.ReviewProcessBundle) data);
        }

        /**
         * Shares the review icon with ReviewMessageDelegate regardless of source.
         */
        protected int getIconResId(Message msg, Message.ReviewProcessBundle bundle) {
            return R.drawable.vector_message_review;
        }
    }
}
