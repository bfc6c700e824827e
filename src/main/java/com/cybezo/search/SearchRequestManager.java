package com.cybezo.search;

import com.cybezo.api.MessageApi;
import com.cybezo.model.DataTypes;
import com.cybezo.net.scene.NetEngine;

import java.io.IOException;

/**
 * The server's searches, run on the calling thread.
 */
public class SearchRequestManager {

    /**
     * One page (from 1) of the user's messages of that type name (all for every type) that match
     * the keyword.
     */
    public static DataTypes.MessageSearchResponse searchMessages(String keyword, String messageType, int page) throws IOException {
        return NetEngine.request(MessageApi.searchMessages(keyword, messageType, page)).execute();
    }
}
