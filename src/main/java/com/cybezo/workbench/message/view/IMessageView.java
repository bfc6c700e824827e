package com.cybezo.workbench.message.view;

import com.cybezo.model.message.IMessageBean;

/**
 * A page that shows messages: told when one is deleted or changes (read).
 */
public interface IMessageView {

    void onMessageRemoved(IMessageBean message);

    void onMessageUpdated(IMessageBean message);
}
