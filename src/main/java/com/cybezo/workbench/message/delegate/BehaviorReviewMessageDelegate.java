/*
 * Renders behavior-review messages. isForViewType claims Message items of type behavior_review,
 * and the inner holder casts each bundle to Message.BehaviorReviewBundle to produce the icon, the
 * title (the review name), the sender and the content. Sender and content both branch on
 * bundle.source. For source 1 they also compare the review owner id in the message's additional
 * info with the current user's id, which is read once per holder. When the two match, the row
 * shows no sender and the text saying the user started the review. Source 5 rows mark unread voice
 * messages and mentions of the user in red.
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

public class BehaviorReviewMessageDelegate extends BaseMessageDelegate {

    public BehaviorReviewMessageDelegate(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        return createItemHolder(viewGroup);
    }

    @Override
    public boolean isForViewType(@NonNull Object item) {
        return item instanceof Message && ((Message) item).isType(MessageType.behavior_review);
    }

    @NonNull
    @Override
    public BaseMessageItemHolder createItemHolder(ViewGroup parent) {
        return new ViewHolder(context, parent);
    }

    class ViewHolder extends BaseMessageItemHolder {

        /**
         * Both hints are resolved once per holder rather than on every bind.
         */
        private final String voiceHint;
        private final String mentionHint;
        /**
         * Captured when the holder is created; the source 1 owner checks compare against this
         * snapshot, not against a fresh lookup.
         */
        private final UserInfo currentUser;

        public ViewHolder(Context context, ViewGroup parent) {
            super(context, parent);
            voiceHint = context.getString(R.string.voice_with_bracket);
            mentionHint = context.getString(R.string.someone_at_you_with_bracket);
            currentUser = SettingProvider.getContact(context);
        }

        @Override
        protected int resolveIcon(Message message, Object bundle) {
            // The bundle must be a BehaviorReviewBundle; any other type makes the cast throw
            // ClassCastException.
            return getIconRes(message, (Message.BehaviorReviewBundle) bundle);
        }

        @Override
        protected CharSequence resolveTitle(Message message, Object bundle) {
            return getTitle(message, (Message.BehaviorReviewBundle) bundle);
        }

        protected CharSequence getTitle(Message message, Message.BehaviorReviewBundle bundle) {
            return bundle.review_name;
        }

        /**
         * Source 1 returns an empty string for the owner and the reviewer name otherwise. Source 5
         * returns the name plus ": ". Sources 6 and 7 return an empty string. Every other source,
         * 8 included, returns the bare reviewer name. For example, a source 5 text message with an
         * unread count of 2 that mentions the user yields mentionHint + name + ": ", with
         * mentionHint in red.
         */
        protected CharSequence getSenderText(Message message, Message.BehaviorReviewBundle bundle) {
            if (bundle.source == 1) {
                // When additional info is null, the owner check is skipped and the reviewer name
                // is used.
                if (message.getAdditional_info() != null && message.getAdditional_info().review_owner_id == currentUser.getId()) {

                    return "";
                }
                return bundle.reviewer_full_name;
            } else if (bundle.source == 5) {
                // Voice messages are never scanned for mentions. Because of short-circuit
                // evaluation, the content is scanned only when the unread count is positive.
                if (!bundle.is_voice && message.getUnread_count() > 0 && SpannableHelper.mentionsCurrentUser(BehaviorReviewMessageDelegate.this.context, bundle.content)) {
                    return SpannableHelper.highlight(mentionHint + bundle.reviewer_full_name + ": ",
                            mentionHint, Color.RED);
                }
                return bundle.reviewer_full_name + ": ";
            } else if (bundle.source == 6) {
                return "";
            } else if (bundle.source == 7) {
                return "";
            }
            return bundle.reviewer_full_name;
        }

        @Override
        protected CharSequence resolveContent(Message message, Object bundle) {
            return getContentText(message, (Message.BehaviorReviewBundle) bundle);
        }

        /**
         * Source 1 chooses between the owner text and one of four invitation strings keyed by
         * behavior_type 1 to 4; any other behavior_type gives an empty string. Sources 6, 7 and 8
         * map to fixed strings, and unknown sources give an empty string.
         */
        protected CharSequence getContentText(Message message, Message.BehaviorReviewBundle bundle) {
            if (bundle.source == 1) {
                if (message.getAdditional_info() != null && message.getAdditional_info().review_owner_id == currentUser.getId()) {
                    return BehaviorReviewMessageDelegate.this.context.getString(R.string.you_start_one_behavior_review);
                }
                // Each invitation format is filled with an empty string for its placeholder.
                switch (bundle.behavior_type) {
                    case 1:
                        return BehaviorReviewMessageDelegate.this.context.getString(R.string.someone_invite_join_behavior_review_move, "");
                    case 2:
                        return BehaviorReviewMessageDelegate.this.context.getString(R.string.someone_invite_join_behavior_review_copy, "");
                    case 3:
                        return BehaviorReviewMessageDelegate.this.context.getString(R.string.someone_invite_join_behavior_review_share, "");
                    case 4:
                        return BehaviorReviewMessageDelegate.this.context.getString(R.string.someone_invite_join_behavior_review_download, "");
                }
                return "";
            } else if (bundle.source == 5) {

                // Voice is checked first, so the content of a voice message is never shown.
                if (bundle.is_voice) {
                    if (message.getUnread_count() > 0) {
                        return SpannableHelper.highlight(voiceHint, voiceHint, Color.RED);
                    }
                    return voiceHint;
                } else {
                    // Highlights the all-approver phrase inside the text, passing null as the
                    // color.
                    return SpannableHelper.highlight(bundle.content, BehaviorReviewMessageDelegate.this.context.getString(R.string.all_approver), null);
                }
            } else if (bundle.source == 6) {
                return BehaviorReviewMessageDelegate.this.context.getString(R.string.behavior_review_passed);
            } else if (bundle.source == 7) {
                return BehaviorReviewMessageDelegate.this.context.getString(R.string.behavior_review_not_passed);
            } else if (bundle.source == 8) {
                return BehaviorReviewMessageDelegate.this.context.getString(R.string.behavior_review_close_by_someone, "");
            }
            return "";
        }

        @Override
        protected CharSequence resolveSender(Message message, Object bundle) {
            return getSenderText(message, (Message.BehaviorReviewBundle) bundle);
        }

        /**
         * Every behavior-review row gets the same icon, whatever the bundle holds.
         */
        protected int getIconRes(Message message, Message.BehaviorReviewBundle bundle) {
            return R.drawable.vector_message_approve;
        }
    }
}
