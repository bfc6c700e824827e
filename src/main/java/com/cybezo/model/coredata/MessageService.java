package com.cybezo.model.coredata;

import com.coredata.core.CoreData;
import com.coredata.core.Dao;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;

import java.util.ArrayList;
import java.util.List;

/**
 * The local copy of the user's messages, kept by message id.
 */
public class MessageService {
    private static final MessageService instance = new MessageService();

    public static MessageService getInstance() {
        return instance;
    }

    private Dao<Message> dao() {
        return CoreData.getInstance().getDao(Message.class);
    }

    public void updateMessage(Message message) {
        dao().replace(message);
    }

    public Message queryMessage(long id) {
        return dao().queryByKey(id);
    }

    /**
     * The stored messages of that type (all for every type; process_collection with its notices),
     * in no particular order.
     */
    public List<Message> queryMessages(MessageType type) {
        List<Message> messages = new ArrayList<>();
        for (Message message : dao().queryListSync()) {
            if (MessageType.all.equals(type) || message.isType(type)
                    || MessageType.process_collection.equals(type) && message.isType(MessageType.process_collection_notice)) {
                messages.add(message);
            }
        }
        return messages;
    }

    /**
     * The stored messages of that type become the given ones.
     */
    public void replaceMessages(MessageType type, List<Message> messages) {
        for (Message message : queryMessages(type)) {
            dao().deleteByKey(message.getId());
        }
        dao().replace(messages);
    }

    public void deleteMessage(long id) {
        dao().deleteByKey(id);
    }
}
