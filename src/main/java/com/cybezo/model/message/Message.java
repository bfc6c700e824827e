package com.cybezo.model.message;

import com.coredata.annotation.Entity;
import com.coredata.annotation.Key;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.json.JSON;

import java.io.Serializable;
import java.util.Map;

/**
 * A message of the user's message list. Its most recent message is the bundle of its type, such
 * as a CommentBundle for a comment message.
 */
@Entity
public class Message implements Serializable, IMessageBean {
    @Key
    public long id;
    /**
     * The name of a MessageType.
     */
    public String type;
    public int unread_count;
    public long modified_at;
    /**
     * What the message is about, such as "review_42".
     */
    public String object_typed_id;
    public AdditionalInfo additional_info;
    private Object most_recent_message;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isType(MessageType... types) {
        for (MessageType messageType : types) {
            if (messageType.name().equals(type)) {
                return true;
            }
        }
        return false;
    }

    public int getUnread_count() {
        return unread_count;
    }

    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }

    public void setModified_at(long modified_at) {
        this.modified_at = modified_at;
    }

    public void setObject_typed_id(String object_typed_id) {
        this.object_typed_id = object_typed_id;
    }

    public AdditionalInfo getAdditional_info() {
        return additional_info;
    }

    /**
     * The bundle of this message's type. As read from JSON it is a map until first asked for here.
     */
    public Object getMost_recent_message() {
        if (most_recent_message instanceof Map) {
            Class<?> bundleClass = getBundleClass();
            if (bundleClass != null) {
                most_recent_message = getMessageContent(bundleClass);
            }
        }
        return most_recent_message;
    }

    public void setMost_recent_message(Object most_recent_message) {
        this.most_recent_message = most_recent_message;
    }

    /**
     * The most recent message read as the given bundle class.
     */
    public <T> T getMessageContent(Class<T> bundleClass) {
        if (most_recent_message == null || bundleClass.isInstance(most_recent_message)) {
            return bundleClass.cast(most_recent_message);
        }
        return JSON.parseObject(JSON.toJSONString(most_recent_message), bundleClass);
    }

    /**
     * A review message carries a ReviewProcessBundle when its bundle has a source, else a
     * ReviewBundle.
     */
    private Class<?> getBundleClass() {
        if (isType(MessageType.comment)) {
            return CommentBundle.class;
        } else if (isType(MessageType.share_link)) {
            return ShareItemBundle.class;
        } else if (isType(MessageType.review)) {
            return ((Map<?, ?>) most_recent_message).containsKey("source") ? ReviewProcessBundle.class : ReviewBundle.class;
        } else if (isType(MessageType.follow)) {
            return FollowItemBundle.class;
        } else if (isType(MessageType.collab)) {
            return CollabItemBundle.class;
        } else if (isType(MessageType.process_collection, MessageType.process_collection_notice)) {
            return CollectionBundle.class;
        } else if (isType(MessageType.behavior_review)) {
            return BehaviorReviewBundle.class;
        }
        return null;
    }

    /**
     * One message is one id.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Message && id == ((Message) o).id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    public static class AdditionalInfo implements Serializable {
        public long review_owner_id;
    }

    public static class CommentBundle implements Serializable {
        public String item_name;
        public String user_full_name;
        public String content;
        public boolean is_voice;
    }

    /**
     * source tells what happened: 1, 2 and 4 are the kinds of sharing that the message list names.
     */
    public static class ShareItemBundle implements Serializable {
        public String unique_name;
        public String item_name;
        /**
         * "file" or "folder".
         */
        public String item_type;
        public String sender_full_name;
        public int source;
    }

    public static class ReviewBundle implements Serializable {
        public long review_id;
        public String review_name;
        public boolean is_review_invitation;
        public String reviewer_full_name;
        public String content;
        public boolean is_voice;
    }

    /**
     * source tells what happened: 1 an invitation, 5 a comment, 6 passed, 7 not passed, 8 closed,
     * 9 returned.
     */
    public static class ReviewProcessBundle implements Serializable {
        public String review_name;
        public int source;
        public String reviewer_full_name;
        public String content;
        public boolean is_voice;
    }

    /**
     * As ReviewProcessBundle; behavior_type is what is to be reviewed: 1 move, 2 copy, 3 share,
     * 4 download.
     */
    public static class BehaviorReviewBundle implements Serializable {
        public String review_name;
        public int source;
        public int behavior_type;
        public String reviewer_full_name;
        public String content;
        public boolean is_voice;
    }

    /**
     * One follow message under a follow message: a change to a followed item.
     */
    public static class FollowItemBundle implements Serializable {
        public long id;
        public boolean has_read;
        public BaseItem item;
    }

    public static class CollabItemBundle implements Serializable {
        public long id;
        public String sender_name;
        /**
         * "group" or "department" for a group or department invitation.
         */
        public String collab_type;
        public String group_name;
    }

    /**
     * source tells what happened, from 1 to 3.
     */
    public static class CollectionBundle implements Serializable {
        public String process_name;
        public String process_user_name;
        public String actor_name;
        public int source;
    }
}
