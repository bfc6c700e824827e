/*
 * A RecyclerView row holder for message search results that fills an icon, a title, a description
 * and a time for one hit. bind checks the concrete MessageSearch subtype and hands off to one
 * private binder per type. Each binder prefers fields whose text carries <matchedKeywords> tags,
 * passing them to SpannableHelper.setHighlightText, and falls back to the plain
 * most_recent_message data otherwise. The constructor must bind the annotated views before
 * anything else touches them. setSwipeMenuClickListener wires the delete and mark-read buttons so
 * that each closes the swipe menu before reporting the click.
 */
package com.cybezo.search.message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.baseutils.SpannableHelper;
import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.ext.utils.CollectionUtils;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageSearch;
import com.cybezo.model.message.MessageType;
import com.cybezo.widget.view.DotView;
import com.cybezo.widget.view.SwipeMenuLayout;
import com.cybezo.zjut.R;

/**
 * Implements DividerOperateInterface so a ListDividerItemDecoration can ask each row holder for
 * the divider drawn under it.
 */
public class MessageSearchItemHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {

    @ViewBind(id = R.id.icon)
    private ImageView icon;
    @ViewBind(id = R.id.title)
    private TextView title;
    /**
     * Several binders take a parameter also named message, which shadows this field, so those
     * methods must write this.message to reach the TextView.
     */
    @ViewBind(id = R.id.desc_name)
    private TextView message;
    @ViewBind(id = R.id.desc_info)
    private TextView descInfo;
    @ViewBind(id = R.id.datetime)
    private TextView time;
    @ViewBind(id = R.id.unread_count_text)
    private DotView unreadCountText;
    @ViewBind(id = R.id.unread_tip)
    private View unreadTipView;


    /**
     * Package-private rather than private, unlike the other bound views.
     */
    @ViewBind(id = R.id.swipe_menu_layout)
    SwipeMenuLayout swipeMenuLayout;
    @ViewBind(id = R.id.btn_mark_as_read)
    private View markReadButton;
    @ViewBind(id = R.id.btn_delete)
    private View deleteButton;


    Context context;
    /**
     * Loaded once per holder and handed out for every position.
     */
    private Drawable dividerDrawable;
    /**
     * Shown in place of the content when a comment or reply is a voice message.
     */
    private String voiceText;
    /**
     * Static, so the colour string is parsed once for all holders.
     */
    private static final int highlightColor = Color.parseColor("#fff9b4");
    /**
     * Sits between a name and its content, e.g. "Ann" + ": " + "hi" gives "Ann: hi".
     */
    private String separator = ": ";

    /**
     * The context passed in is kept for string lookups in every binder and in the swipe callbacks.
     */
    public MessageSearchItemHolder(Context context, View rootView) {
        super(rootView);
        this.context = context;
        // Must come first: the swipeMenuLayout call on the next line would throw a
        // NullPointerException on an unbound field.
        ViewBinder.bind(this, rootView);
        // Swiping is turned off for search rows, so the menu buttons only matter if the menu is
        // opened some other way.
        swipeMenuLayout.setSwipeEnable(false);
        voiceText = context.getString(R.string.voice_with_bracket);
        dividerDrawable = ContextCompat.getDrawable(context, R.drawable.item_divider_message_list_v2);

    }

    @Override
    public Drawable getDividerDrawable(int position) {
        return dividerDrawable;
    }

    /**
     * A null message returns without touching any view, so a recycled holder keeps the previous
     * row's contents.
     */
    public void bind(MessageSearch.BaseMessage message) {
        if (message != null) {
            // The instanceof checks run in this order and the first match wins, so a message goes
            // to exactly one binder.
            if (message instanceof MessageSearch.ReviewMessage) {
                bindReviewMessage((MessageSearch.ReviewMessage) message);
            } else if (message instanceof MessageSearch.ReviewProcessMessage) {
                bindReviewProcessMessage((MessageSearch.ReviewProcessMessage) message);
            } else if (message instanceof MessageSearch.ShareMessage) {
                bindShareMessage((MessageSearch.ShareMessage) message);
            } else if (message instanceof MessageSearch.CommentMessage) {
                bindCommentMessage((MessageSearch.CommentMessage) message);
            } else if (message instanceof MessageSearch.CollabMessage) {
                bindCollabMessage((MessageSearch.CollabMessage) message);
            } else if (message instanceof MessageSearch.CollectionMessage) {
                bindCollectionMessage((MessageSearch.CollectionMessage) message);
            } else if (message instanceof MessageSearch.BehaviorReviewMessage) {
                bindBehaviorReviewMessage((MessageSearch.BehaviorReviewMessage) message);
            } else {
                // Unknown subtypes get only an icon; the title and description keep whatever text
                // the recycled holder last showed.
                icon.setImageResource(R.drawable.vector_message_collaboration);
            }
            // Runs after the type binder for every hit, so search rows never show unread counts,
            // the unread tip or the mark-read button.
            unreadCountText.setVisibility(View.GONE);
            unreadTipView.setVisibility(View.GONE);
            markReadButton.setVisibility(View.GONE);

            // Unlike the other views, time is null-checked, so a layout without R.id.datetime
            // still binds.
            if (time != null) {
                time.setText(TimeUtils.formatTime(context.getResources(), message.getModified_at()));
            }
        }
    }

    private MessageSearch.BaseMessage bindCollabMessage(MessageSearch.CollabMessage message) {
        //协作
        icon.setImageResource(R.drawable.vector_message_collaboration);
        // Read before the branches because the sender and group names feed several alternative
        // description strings.
        String senderName = message.message_collab_sender_name;
        String groupName = message.message_collab_group_name;

        if (isKeywordHighlighted(message.message_collab_item_name)) {
            SpannableHelper.setHighlightText(title, message.message_collab_item_name);
        } else {
            title.setText(message.message_collab_item_name);
        }

        // Defaults to "" so that a missing most_recent_message falls through to the generic
        // collab_title_info text below.
        String type = "";
        try {
            if (message.most_recent_message != null) {
                type = message.most_recent_message.collab_type;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String desc;
        int resId;
        // equalsIgnoreCase on the literal is null-safe, so a null collab_type also reaches the
        // else branch.
        if ("group".equalsIgnoreCase(type)) {
            resId = R.string.collab_title_info_group;
            desc = context.getString(resId, senderName, groupName);
        } else if ("department".equalsIgnoreCase(type)) {
            resId = R.string.collab_title_info_department;
            desc = context.getString(resId, senderName, groupName);
        } else {
            desc = context.getString(R.string.collab_title_info, senderName);
        }
        // A tagged group name replaces the base text only for the "group" and "department" types;
        // for any other type the generic text stays. Example: type "department" with a tagged
        // group name gives invited_department_name.
        if (isKeywordHighlighted(groupName)) {
            if ("group".equalsIgnoreCase(type)) {
                desc = context.getString(R.string.invited_group_name, groupName);
            } else if ("department".equalsIgnoreCase(type)) {
                desc = context.getString(R.string.invited_department_name, groupName);
            }
        } else {
            // The invitation text is used only when the group name is untagged and the invitation
            // text carries tags.
            if (isKeywordHighlighted(message.message_collab_invitation_message)) {
                desc = context.getString(R.string.message_someone_something, senderName,
                        message.message_collab_invitation_message);
            }
        }
        // Always goes through setHighlightText, even when no part of desc carries tags.
        SpannableHelper.setHighlightText(this.message, desc);
        // The returned message is the same object passed in; bind ignores it.
        return message;
    }

    private MessageSearch.BaseMessage bindCommentMessage(MessageSearch.CommentMessage commentItem) {
        // Comment hits match either the item name for the title or the reply list for the
        // description.
        icon.setImageResource(R.drawable.vector_message_comment);

        if (isKeywordHighlighted(commentItem.item_name)) {
            SpannableHelper.setHighlightText(title, commentItem.item_name);
        } else {
            title.setText(commentItem.item_name);
        }


        if (commentItem.message_comments != null && commentItem.message_comments.size() > 0) {
            // With several matching replies, the count sentence is wrapped whole in tags so the
            // entire summary is highlighted. Example: 3 replies gives the
            // relevant_comments_with_counts text for 3, all marked.
            if (commentItem.message_comments.size() > 1) {
                message.setText(String.format("<matchedKeywords>%s</matchedKeywords>", String.format(context.getString(R.string.relevant_comments_with_counts),
                        commentItem.message_comments.size())));
            } else {
                MessageSearch.CommentMessage.CommentMessageReply comment = commentItem.message_comments.get(0);
                String content = comment.message_comment_content;
                String userFullName = comment.user_full_name;
                // The public name replaces the full name only when it carries tags, so the matched
                // spelling is the one shown.
                userFullName = isKeywordHighlighted(comment.message_comment_user_public_name) ? comment.message_comment_user_public_name : userFullName;
                String nameInfo = userFullName + separator;

                String desc = nameInfo + content;
                // Colours each occurrence of the all_collaber string grey inside "name: content".
                SpannableHelper.setTextWithColoredPart(message, desc, context.getString(R.string.all_collaber), Color.parseColor("#ff9e9e9e"));
            }
        } else {
            // With no matching replies, the row shows the latest comment as a plain "name:
            // content" line.
            Message.CommentBundle commentInfo = commentItem.most_recent_message;
            String nameInfo = commentInfo.user_full_name + separator;

            // Voice comments show the voice placeholder coloured with highlightColor instead of
            // their content.
            if (commentInfo.is_voice) {
                SpannableHelper.setTextWithColoredPart(message,
                        nameInfo + voiceText, voiceText,
                        highlightColor);
            } else {
                message.setText(nameInfo + commentInfo.content);
                SpannableHelper.setTextWithColoredPart(message, nameInfo + commentInfo.content, context.getString(R.string.all_collaber), Color.parseColor("#ff9e9e9e"));
            }
        }
        // Runs tag highlighting over the final text of whichever branch ran above when it carries
        // tags, so tags carried in comment content or names are converted as well.
        if (isKeywordHighlighted(message.getText().toString())) {
            SpannableHelper.setHighlightText(message, message.getText().toString());
        }

        return commentItem;
    }

    /**
     * Share hits pick a sentence by whether the item id starts with "file" and by the source code
     * of the latest message.
     */
    private MessageSearch.BaseMessage bindShareMessage(MessageSearch.ShareMessage message) {
        icon.setImageResource(R.drawable.vector_message_share);
        String senderName = message.message_share_link_sender_name;
        String id = message.message_share_link_typed_item_id;

        if (isKeywordHighlighted(message.message_share_link_item_name)) {
            SpannableHelper.setHighlightText(title, message.message_share_link_item_name);
        } else {
            title.setText(message.message_share_link_item_name);
        }

        // Precedence: a tagged sender name first, then a tagged share description, then the plain
        // sentence.
        String source = "";
        if (isKeywordHighlighted(senderName)) {
            String title;
            // Codes 1, 2 and 4 pick distinct sentences; any other code uses the same text as 1.
            // Example: a "file…" id with source 2 gives someone_reopen_the_share.
            if (id.startsWith("file")) {
                if (message.most_recent_message.source == 1) {
                    title = context.getString(R.string.someone_share_file_to_you_1, senderName);
                } else if (message.most_recent_message.source == 2) {
                    title = context.getString(R.string.someone_reopen_the_share, senderName);
                } else if (message.most_recent_message.source == 4) {
                    title = context.getString(R.string.someone_update_the_msg_for_share, senderName);
                } else {
                    title = context.getString(R.string.someone_share_file_to_you_1, senderName);
                }
            } else {
                if (message.most_recent_message.source == 1) {
                    title = context.getString(R.string.someone_share_folder_to_you_1, senderName);
                } else if (message.most_recent_message.source == 2) {
                    title = context.getString(R.string.someone_reopen_the_share, senderName);
                } else if (message.most_recent_message.source == 4) {
                    title = context.getString(R.string.someone_update_the_msg_for_share, senderName);
                } else {
                    title = context.getString(R.string.someone_share_folder_to_you_1, senderName);
                }
            }
            // The sender branch and the final else build identical strings; only the condition
            // that reaches them differs.
            source = title;
        } else if (isKeywordHighlighted(message.message_share_link_description)) {
            // Shows the sender with the tagged description through the generic
            // message_someone_something format.
            source = context.getString(R.string.message_someone_something, senderName, message.message_share_link_description);
        } else {
            if (id.startsWith("file")) {
                if (message.most_recent_message.source == 1) {
                    source = context.getString(R.string.someone_share_file_to_you_1, senderName);
                } else if (message.most_recent_message.source == 2) {
                    source = context.getString(R.string.someone_reopen_the_share, senderName);
                } else if (message.most_recent_message.source == 4) {
                    source = context.getString(R.string.someone_update_the_msg_for_share, senderName);
                } else {
                    source = context.getString(R.string.someone_share_file_to_you_1, senderName);
                }
            } else {
                if (message.most_recent_message.source == 1) {
                    source = context.getString(R.string.someone_share_folder_to_you_1, senderName);
                } else if (message.most_recent_message.source == 2) {
                    source = context.getString(R.string.someone_reopen_the_share, senderName);
                } else if (message.most_recent_message.source == 4) {
                    source = context.getString(R.string.someone_update_the_msg_for_share, senderName);
                } else {
                    source = context.getString(R.string.someone_share_folder_to_you_1, senderName);
                }
            }
        }
        // Tag highlighting runs on every branch's result, so a tagged sender name embedded in the
        // sentence is marked.
        SpannableHelper.setHighlightText(this.message, source);

        return message;
    }

    /**
     * The hint fields are treated as matches whenever they are non-empty, without checking for
     * tags. The flags record which views the hint already filled so the fallback leaves them
     * alone.
     */
    private void bindBehaviorReviewMessage(MessageSearch.BehaviorReviewMessage message) {
        icon.setImageResource(R.drawable.vector_message_approve);
        boolean titleHighlighted = false;
        boolean descHighlighted = false;
        MessageSearch.BehaviorReviewMessage.Hint behaviorReviewHint = message.message_behavior_review;
        Message.BehaviorReviewBundle behaviorReviewBundle = message.most_recent_message;
        if (behaviorReviewHint != null) {
            if (!TextUtils.isEmpty(behaviorReviewHint.review_info_name)) {
                SpannableHelper.setHighlightText(title, behaviorReviewHint.review_info_name);
                titleHighlighted = true;
            }

            String desc = "";
            // The user name wins over the serial number; only one of them is shown.
            if (!TextUtils.isEmpty(behaviorReviewHint.review_info_user_name_ik)) {
                desc = context.getString(R.string.behavior_review_sender_with_colon, behaviorReviewHint.review_info_user_name_ik);
                descHighlighted = true;
            } else if (!TextUtils.isEmpty(behaviorReviewHint.review_info_serial_number_s)) {
                desc = context.getString(R.string.serial_number_with_colon, behaviorReviewHint.review_info_serial_number_s);
                descHighlighted = true;
            }
            if (descHighlighted) {
                SpannableHelper.setHighlightText(this.message, desc);
            }
        }


        // An untagged title falls back to the review name of the latest behaviour-review message.
        if (!titleHighlighted) {
            title.setText(behaviorReviewBundle.review_name);
        }

        if (!descHighlighted) {
            CharSequence desc = "";
            // Source 1 is an invitation whose wording depends on behavior_type 1 to 4; any other
            // type leaves the description empty.
            if (behaviorReviewBundle.source == 1) {
                switch (behaviorReviewBundle.behavior_type) {
                    case 1:
                        desc = context.getString(R.string.someone_invite_join_behavior_review_move, behaviorReviewBundle.reviewer_full_name);
                        break;
                    case 2:
                        desc = context.getString(R.string.someone_invite_join_behavior_review_copy, behaviorReviewBundle.reviewer_full_name);
                        break;
                    case 3:
                        desc = context.getString(R.string.someone_invite_join_behavior_review_share, behaviorReviewBundle.reviewer_full_name);
                        break;
                    case 4:
                        desc = context.getString(R.string.someone_invite_join_behavior_review_download, behaviorReviewBundle.reviewer_full_name);
                        break;
                }
            } else if (behaviorReviewBundle.source == 5) {
                if (behaviorReviewBundle.is_voice) {
                    String content = behaviorReviewBundle.reviewer_full_name + separator + voiceText;
                    // The voice placeholder is coloured only while the message has unread items;
                    // otherwise the plain text is shown.
                    if (message.getUnReadCount() > 0) {
                        desc = SpannableHelper.highlight(content, voiceText, highlightColor);
                    } else {
                        desc = content;
                    }
                } else {
                    String content = behaviorReviewBundle.reviewer_full_name + separator + behaviorReviewBundle.content;
                    // The null colour is passed straight to SpannableHelper.highlight along with
                    // the all_approver string.
                    desc = SpannableHelper.highlight(content, context.getString(R.string.all_approver), null);
                }
            } else if (behaviorReviewBundle.source == 6) {
                desc = context.getString(R.string.behavior_review_passed);
            } else if (behaviorReviewBundle.source == 7) {
                desc = context.getString(R.string.behavior_review_not_passed);
            } else if (behaviorReviewBundle.source == 8) {
                desc = context.getString(R.string.behavior_review_close_by_someone, behaviorReviewBundle.reviewer_full_name);
            }
            // Uses setText rather than setHighlightText, so tags are not processed in fallback
            // text, and unlisted sources show an empty description.
            this.message.setText(desc);
        }
    }

    private void bindCollectionMessage(MessageSearch.CollectionMessage message) {
        // Collection hits read message_process_collection and most_recent_message without null
        // checks, so both must be present.
        icon.setImageResource(R.drawable.vector_message_collection);
        //第一种情况: 标题(title)
        if (isKeywordHighlighted(message.message_process_collection.message_process_name_ik)) {
            SpannableHelper.setHighlightText(title, message.message_process_collection.message_process_name_ik);
        } else {
            title.setText(message.most_recent_message.process_name);
        }
        //第二种情况: 描述(message)
        String descFinal = null;
        // Order of preference: user name, then serial number, then description; the first
        // non-empty one is used, tagged or not.
        if (!TextUtils.isEmpty(message.message_process_collection.message_process_user_name_ik)) {
            descFinal = context.getString(R.string.collection_process_name_with_colon,
                    message.message_process_collection.message_process_user_name_ik);
        } else if (!TextUtils.isEmpty(message.message_process_collection.message_process_serial_number_s)) {
            descFinal = context.getString(R.string.serial_number_with_colon,
                    message.message_process_collection.message_process_serial_number_s);
        } else if (!TextUtils.isEmpty(message.message_process_collection.message_process_description_ik)) {
            descFinal = context.getString(R.string.collection_desc_with_colon, message.message_process_collection.message_process_description_ik);
        } else {
            // For the process_collection type the name comes from process_user_name; every other
            // type uses actor_name.
            String userName = message.getMessageType() == MessageType.process_collection ? message.most_recent_message.process_user_name
                    : message.most_recent_message.actor_name;
            // Sources 1, 2 and 3 pick a sentence; any other source leaves descFinal null, and that
            // null goes to setHighlightText as it is.
            if (message.most_recent_message.source == 1) {
                descFinal = context.getString(R.string.invite_join_collection, userName);
            } else if (message.most_recent_message.source == 2) {
                descFinal = context.getString(R.string.reopen_collection, userName);
            } else if (message.most_recent_message.source == 3) {
                descFinal = context.getString(R.string.upload_file, userName);
            }
        }
        SpannableHelper.setHighlightText(this.message, descFinal);
    }

    private void bindReviewMessage(MessageSearch.ReviewMessage reviewMessage) {
        icon.setImageResource(R.drawable.vector_message_review);
        // The title comes from the first review_info entry when it is non-empty, and from the
        // review's own name otherwise.
        String title = "";
        if (reviewMessage.message_review_info != null && reviewMessage.message_review_info.size() > 0) {
            MessageSearch.ReviewMessage.ReviewMessageInfo info = reviewMessage.message_review_info.get(0);
            if (info != null) {
                title = info.review_info_name;
            }
        }
        if (TextUtils.isEmpty(title)) {
            title = reviewMessage.name;
        }

        if (isKeywordHighlighted(title)) {
            SpannableHelper.setHighlightText(this.title, title);
        } else {
            this.title.setText(title);
        }

        //标题优先  发起人  目标人  文件
        if (reviewMessage.message_review_comment != null && reviewMessage.message_review_comment.size() > 0) {
            // Several matching review replies collapse to a tagged count sentence, the same way
            // comment hits do.
            if (reviewMessage.message_review_comment.size() > 1) {
                message.setText(String.format("<matchedKeywords>%s</matchedKeywords>", context.getString(R.string.msg_search_review_reply_count,
                        reviewMessage.message_review_comment.size())));
            } else {
                MessageSearch.ReviewMessage.ReviewMessageComment comment = reviewMessage.message_review_comment.get(0);
                String content = comment.review_comment_content;
                // When the single reply has null content the description is not set here, so it
                // keeps its earlier text until the tag check at the end.
                if (content != null) {
                    String newContent = comment.review_comment_user_name + separator + comment.review_comment_content;
                    SpannableHelper.setTextWithColoredPart(message, newContent, context.getString(R.string.all_reviewer), Color.parseColor("#ff9e9e9e"));
                }
            }
        } else {
            // Collects the matched inviter and target users; the file match is consulted only if
            // neither produced text.
            StringBuilder builder = new StringBuilder();
            // A null inviter gives "", which is also the name used in the invitation fallback
            // further down.
            String inviterName = reviewMessage.inviter != null ? reviewMessage.inviter.getName() : "";
            if (isKeywordHighlighted(inviterName)) {
                builder.append(context.getString(R.string.review_sender_with_colon, inviterName));
            }
            if (reviewMessage.message_review_user != null && reviewMessage.message_review_user.size() > 0) {
                StringBuilder userBuilder = new StringBuilder();
                for (MessageSearch.ReviewMessage.ReviewMessageUser user : reviewMessage.message_review_user) {
                    // Matched users are joined with two spaces and trimmed. Example: two tagged
                    // names give "A  B", which goes into review_target_user_with_colon.
                    if (user.review_user_name != null && isKeywordHighlighted(user.review_user_name)) {
                        userBuilder.append(user.review_user_name).append("  ");
                    }
                }
                if (!TextUtils.isEmpty(userBuilder.toString().trim())) {
                    builder.append("  ").append(context.getString(R.string.review_target_user_with_colon, userBuilder.toString().trim()));
                }
            }

            // The file match applies only when the builder is still blank, so inviter and user
            // matches take priority.
            if (TextUtils.isEmpty(builder.toString().trim()) && reviewMessage.message_review_item != null && reviewMessage.message_review_item.size() > 0) {
                if (reviewMessage.message_review_item.size() > 1) {
                    String descFile = String.format("<matchedKeywords>%s</matchedKeywords>", String.format(context.getString(R.string.related_files_with_counts),
                            reviewMessage.message_review_item.size()));
                    builder.append(descFile);
                } else {
                    MessageSearch.ReviewMessage.ReviewMessageItem item = reviewMessage.message_review_item.get(0);
                    // A single file is shown only if its name carries tags; an untagged name
                    // leaves the builder empty for the fallback.
                    if (item != null && isKeywordHighlighted(item.review_item_name)) {
                        String descFile = item.review_item_name;
                        builder.append(descFile);
                    }
                }
            }

            // Nothing matched, so the latest review message is shown: a reply line for ordinary
            // messages, or invitation wording for invitations.
            if (TextUtils.isEmpty(builder.toString().trim())) {//message
                Message.ReviewBundle messageInfo = reviewMessage.most_recent_message;
                if (!messageInfo.is_review_invitation) {
                    String content = messageInfo.reviewer_full_name + separator + messageInfo.content;
                    if (messageInfo.is_voice) {
                        SpannableHelper.setTextWithColoredPart(message, messageInfo.reviewer_full_name + separator + voiceText, voiceText,
                                highlightColor);
                    } else {
                        SpannableHelper.setTextWithColoredPart(message, content, context.getString(R.string.all_reviewer), Color.parseColor("#ff9e9e9e"));
                    }
                } else {
                    // When the current contact's id equals the inviter's id the row says you
                    // started the review; otherwise it names the inviter.
                    if (reviewMessage.inviter != null && SettingProvider.getContact(context).getId() == reviewMessage.inviter.getId()) {
                        message.setText(R.string.you_start_one_review);
                    } else {
                        message.setText(context.getString(R.string.someone_invite_join_review, inviterName));
                    }
                }
            } else {
                // Trimmed so that the leading two spaces added before a target-user part don't
                // show when there was no inviter match.
                message.setText(builder.toString().trim());
            }
        }
        // Runs tag highlighting over the final description of whichever branch ran above,
        // including the plain fallbacks, when it carries tags.
        if (isKeywordHighlighted(message.getText().toString())) {
            SpannableHelper.setHighlightText(message, message.getText().toString());
        }
    }

    /**
     * Review-process hits follow the same hint-then-fallback scheme as behaviour reviews, with the
     * file names and remark as extra hint fields.
     */
    private void bindReviewProcessMessage(MessageSearch.ReviewProcessMessage processMessage) {
        icon.setImageResource(R.drawable.vector_message_review);
        boolean titleHighlighted = false;
        boolean descHighlighted = false;
        MessageSearch.ReviewProcessMessage.Hint reviewHint = processMessage.message_review;
        Message.ReviewProcessBundle messageInfo = processMessage.most_recent_message;
        if (reviewHint != null) {
            if (!TextUtils.isEmpty(reviewHint.review_info_name)) {
                SpannableHelper.setHighlightText(title, reviewHint.review_info_name);
                titleHighlighted = true;
            }
            String messageContent = "";
            // Order of preference: user name, serial number, item names, description; the first
            // non-empty one fills the description.
            if (!TextUtils.isEmpty(reviewHint.review_info_user_name_ik)) {
                messageContent = context.getString(R.string.review_sender_with_colon, reviewHint.review_info_user_name_ik);
                descHighlighted = true;
            } else if (!TextUtils.isEmpty(reviewHint.review_info_serial_number_s)) {
                messageContent = context.getString(R.string.serial_number_with_colon, reviewHint.review_info_serial_number_s);
                descHighlighted = true;
            } else if (!CollectionUtils.isEmpty(reviewHint.review_item_names)) {
                int count = reviewHint.review_item_names.size();
                // More than one file gives a tagged count sentence; a single file shows its name
                // as given.
                if (count > 1) {
                    messageContent = String.format("<matchedKeywords>%s</matchedKeywords>", context.getString(R.string.related_files_with_counts, count));
                } else {
                    messageContent = reviewHint.review_item_names.get(0);
                }
                descHighlighted = true;
            } else if (!TextUtils.isEmpty(reviewHint.review_info_description)) {
                messageContent = context.getString(R.string.review_remark_with_colon, reviewHint.review_info_description);
                descHighlighted = true;
            }

            if (descHighlighted) {
                SpannableHelper.setHighlightText(message, messageContent);
            }
        }


        // messageInfo is read only for whichever of the title and description the hint left
        // unfilled.
        if (!titleHighlighted) {
            title.setText(messageInfo.review_name);
        }
        if (!descHighlighted) {
            CharSequence messageContent = "";
            // Sources 1 and 5 to 9 each have a sentence; any other source shows an empty
            // description.
            if (messageInfo.source == 1) {
                messageContent = context.getString(R.string.someone_invite_join_review, messageInfo.reviewer_full_name);
            } else if (messageInfo.source == 5) {
                if (messageInfo.is_voice) {
                    String content = messageInfo.reviewer_full_name + separator + voiceText;
                    // As with behaviour reviews, the voice placeholder is coloured only while
                    // unread items remain.
                    if (processMessage.getUnReadCount() > 0) {
                        messageContent = SpannableHelper.highlight(content, voiceText, highlightColor);
                    } else {
                        messageContent = content;
                    }
                } else {
                    String content = messageInfo.reviewer_full_name + separator + messageInfo.content;
                    messageContent = SpannableHelper.highlight(content, context.getString(R.string.all_reviewer), null);
                }
            } else if (messageInfo.source == 6) {
                // Passed and not-passed results are shown as "reviewer: result".
                messageContent = messageInfo.reviewer_full_name + separator + context.getString(R.string.review_passed);
            } else if (messageInfo.source == 7) {
                messageContent = messageInfo.reviewer_full_name + separator + context.getString(R.string.review_not_passed);
            } else if (messageInfo.source == 8) {
                messageContent = context.getString(R.string.review_close_by_someone, messageInfo.reviewer_full_name);
            } else if (messageInfo.source == 9) {
                messageContent = context.getString(R.string.review_return_by_someone, messageInfo.reviewer_full_name);
            }

            // setText here, so tags in fallback content are not processed.
            message.setText(messageContent);
        }
    }

    // search results wrap matched keywords in <matchedKeywords> tags
    private boolean isKeywordHighlighted(String text) {
        // Only checks that both tags appear, not their order or nesting. Example:
        // "<matchedKeywords>Ann</matchedKeywords>" gives true; "Ann" and null give false.
        return text != null && text.contains("<matchedKeywords>") && text.contains("</matchedKeywords>");
    }


    /**
     * Called per bind, so each call replaces the earlier click listeners and captures the current
     * message.
     */
    public void setSwipeMenuClickListener(final MessageSearch.BaseMessage message,final OnSwipeMenuClickListener<MessageSearch.BaseMessage> listener){
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (listener != null) {
                    // The menu is closed first and the listener runs from the Runnable handed to
                    // closeMenu; a null listener makes clicks do nothing.
                    swipeMenuLayout.closeMenu(new Runnable() {
                        @Override
                        public void run() {
                            // The localised button label tells the listener which action was
                            // chosen; the last argument is always 0.
                            listener.onSwipeMenuClick(v, context.getString(R.string.delete), message, 0);
                        }
                    });
                }
            }
        });
        markReadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (listener != null) {
                    swipeMenuLayout.closeMenu(new Runnable() {
                        @Override
                        public void run() {
                            // Same flow as delete, with the mark_as_read label; bind hides this
                            // button for every search row.
                            listener.onSwipeMenuClick(v, context.getString(R.string.mark_as_read), message, 0);
                        }
                    });
                }
            }
        });
    }
}
