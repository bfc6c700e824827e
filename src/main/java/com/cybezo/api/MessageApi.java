package com.cybezo.api;

import com.cybezo.model.DataTypes;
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
}
