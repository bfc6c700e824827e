package com.cybezo.api;

import com.cybezo.model.DataTypes;
import com.cybezo.model.message.MessageType;
import com.cybezo.net.scene.NetParams;

public class MessageApi {

    /**
     * One page of the messages under a follow message; hasRead, when given, keeps only the read
     * or only the unread ones.
     */
    public static NetParams<DataTypes.FollowChildListResponse> getChildMessageList(long messageId, Boolean hasRead, int pageNumber) {
        return NetParams.builder().url("messages/:message_id/children").get().param("message_id", messageId)
                .param("has_read", hasRead).param("page_number", pageNumber).result(DataTypes.FollowChildListResponse.class).build();
    }

    /**
     * One page (from 1) of the user's messages of that type (all for every type), newest first.
     */
    public static NetParams<DataTypes.MessageListResponse> getMessages(MessageType type, int pageNumber) {
        return NetParams.builder().url("messages").get().param("type", type).param("page_number", pageNumber)
                .result(DataTypes.MessageListResponse.class).build();
    }

    /**
     * Marks the messages read, with all the entries under them.
     */
    public static NetParams<DataTypes.SimpleResponse> markMessagesRead(long... messageIds) {
        return NetParams.builder().url("messages/read").post().param("ids", messageIds).result(DataTypes.SimpleResponse.class).build();
    }

    public static NetParams<DataTypes.SimpleResponse> deleteMessages(long... messageIds) {
        return NetParams.builder().url("messages/delete").post().param("ids", messageIds).result(DataTypes.SimpleResponse.class).build();
    }

    /**
     * Marks read the entries of those ids under messages of that type.
     */
    public static NetParams<DataTypes.SimpleResponse> markChildMessagesRead(MessageType type, long... childIds) {
        return NetParams.builder().url("messages/children/read").post().param("type", type).param("ids", childIds)
                .result(DataTypes.SimpleResponse.class).build();
    }

    public static NetParams<DataTypes.SimpleResponse> deleteChildMessages(MessageType type, long... childIds) {
        return NetParams.builder().url("messages/children/delete").post().param("type", type).param("ids", childIds)
                .result(DataTypes.SimpleResponse.class).build();
    }

    /**
     * One page (from 1) of the user's messages of that type name (all for every type) that match
     * the keyword, the matches marked.
     */
    public static NetParams<DataTypes.MessageSearchResponse> searchMessages(String keyword, String type, int pageNumber) {
        return NetParams.builder().url("messages/search").get().param("keyword", keyword).param("type", type)
                .param("page_number", pageNumber).result(DataTypes.MessageSearchResponse.class).build();
    }
}
