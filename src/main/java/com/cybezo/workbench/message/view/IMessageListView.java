package com.cybezo.workbench.message.view;

import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;

import java.util.List;

/**
 * The message list: gets the messages of a filter, from the local copy (showCache) or the server.
 */
public interface IMessageListView extends IMessageView {

    void onMessagesLoaded(MessageType filterType, boolean showCache, List<Message> messages);

    void hideLoading();
}
