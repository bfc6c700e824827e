/*
 * Models the hits of a message search as read by JSON's subtype factory, which picks a BaseMessage
 * subclass from each hit's "type" string. Each subclass adds the highlighted fields of its kind
 * and a most_recent_message declared as the matching Message bundle class, so Gson fills the
 * bundle directly instead of leaving a map as Message does.
 */
package com.cybezo.model.message;

import com.cybezo.model.user.User;

import java.io.Serializable;
import java.util.List;

/**
 * The hits of a message search. Each kind of hit is a BaseMessage subclass, named by its "type";
 * matched words in its texts are marked for highlighting.
 */
public class MessageSearch {

    /**
     * Also the class a hit is read as when its type has no subclass entry, such as "follow", so
     * Gson must be able to build it directly.
     */
    public static class BaseMessage implements Serializable, IMessageBean {
        public long message_id;
        /**
         * A MessageType name, or "review_process" for a ReviewProcessMessage.
         */
        public String type;
        public int unread_count;
        public long modified_at;

        public long getMessageId() {
            return message_id;
        }

        public long getModified_at() {
            return modified_at;
        }

        public int getUnReadCount() {
            return unread_count;
        }

        /**
         * Null for a type that is no MessageType.
         */
        public MessageType getMessageType() {
            // Matches type against each enum name in turn; "review_process" and unknown strings
            // give null, so a caller switching on the result must check for null first.
            for (MessageType messageType : MessageType.values()) {
                if (messageType.name().equals(type)) {
                    return messageType;
                }
            }
            return null;
        }

        /**
         * One message is one id.
         */
        @Override
        public boolean equals(Object o) {
            // The subclass is ignored: a CommentMessage and a ReviewMessage with the same
            // message_id are equal, and a Message never equals a hit.
            return o instanceof BaseMessage && message_id == ((BaseMessage) o).message_id;
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit id as Long.hashCode does, so equal ids give equal hashes.
            return (int) (message_id ^ (message_id >>> 32));
        }
    }

    /**
     * Read for type "comment".
     */
    public static class CommentMessage extends BaseMessage {
        public String typed_item_id;
        public String item_name;
        public List<CommentMessageReply> message_comments;
        /**
         * Declared with the bundle class, so no map conversion is needed.
         */
        public Message.CommentBundle most_recent_message;

        public static class CommentMessageReply implements Serializable {
            public String message_comment_content;
            public String user_full_name;
            public String message_comment_user_public_name;
        }
    }

    /**
     * Read for type "share_link".
     */
    public static class ShareMessage extends BaseMessage {
        public long message_share_link_id;
        public String message_share_link_sender_name;
        public String message_share_link_typed_item_id;
        public String message_share_link_item_name;
        public String message_share_link_description;
        public Message.ShareItemBundle most_recent_message;
    }

    /**
     * Read for type "collab".
     */
    public static class CollabMessage extends BaseMessage {
        public long message_collab_id;
        public long message_collab_index;
        public String message_collab_sender_name;
        public String message_collab_group_name;
        public String message_collab_item_name;
        public String message_collab_invitation_message;
        public Message.CollabItemBundle most_recent_message;
    }

    /**
     * Read for both "process_collection" and "process_collection_notice", so only type tells the
     * two apart.
     */
    public static class CollectionMessage extends BaseMessage {
        public Hint message_process_collection;
        public Message.CollectionBundle most_recent_message;

        /**
         * Field names must match the server's keys exactly, since Gson maps by name; a renamed
         * field stays null.
         */
        public static class Hint implements Serializable {
            public String message_process_name_ik;
            public String message_process_user_name_ik;
            public String message_process_serial_number_s;
            public String message_process_description_ik;
        }
    }

    /**
     * Read for type "review".
     */
    public static class ReviewMessage extends BaseMessage {
        public String name;
        public User inviter;
        /**
         * A list absent from the JSON stays null rather than empty, so check before iterating.
         */
        public List<ReviewMessageInfo> message_review_info;
        public List<ReviewMessageComment> message_review_comment;
        public List<ReviewMessageUser> message_review_user;
        public List<ReviewMessageItem> message_review_item;
        /**
         * Always read as ReviewBundle, unlike Message, which picks ReviewProcessBundle when the
         * bundle has a source key; keys that ReviewBundle lacks are dropped.
         */
        public Message.ReviewBundle most_recent_message;

        public static class ReviewMessageInfo implements Serializable {
            public String review_info_name;
        }

        public static class ReviewMessageComment implements Serializable {
            public String review_comment_content;
            public String review_comment_user_name;
        }

        public static class ReviewMessageUser implements Serializable {
            public String review_user_name;
        }

        public static class ReviewMessageItem implements Serializable {
            public String review_item_name;
        }
    }

    /**
     * Read for type "review_process", which has no MessageType, so getMessageType returns null
     * here.
     */
    public static class ReviewProcessMessage extends BaseMessage {
        public long review_id;
        public Hint message_review;
        public Message.ReviewProcessBundle most_recent_message;

        public static class Hint implements Serializable {
            public String review_info_name;
            public String review_info_user_name_ik;
            public String review_info_serial_number_s;
            public String review_info_description;
            /**
             * Stays null when the JSON omits it.
             */
            public List<String> review_item_names;
        }
    }

    /**
     * Read for type "behavior_review"; source and behavior_type of its bundle use the codes given
     * on BehaviorReviewBundle.
     */
    public static class BehaviorReviewMessage extends BaseMessage {
        public long review_id;
        public Hint message_behavior_review;
        public Message.BehaviorReviewBundle most_recent_message;

        public static class Hint implements Serializable {
            public String review_info_name;
            public String review_info_user_name_ik;
            public String review_info_serial_number_s;
        }
    }
}
