package com.cybezo.workbench.message.view;

/**
 * A page of the messages under one message (such as the entries of a follow message).
 */
public interface IChildMessageListView {

    void removeMessages(long... ids);

    void markMessagesRead(long... ids);

    void markAllRead();
}
