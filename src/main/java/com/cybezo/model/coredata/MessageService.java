package com.cybezo.model.coredata;

import com.coredata.core.CoreData;
import com.cybezo.model.message.Message;

/**
 * The local copy of the user's messages, kept by message id.
 */
public class MessageService {
    private static final MessageService instance = new MessageService();

    public static MessageService getInstance() {
        return instance;
    }

    public void updateMessage(Message message) {
        CoreData.getInstance().getDao(Message.class).replace(message);
    }
}
