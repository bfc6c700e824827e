package com.cybezo.workbench.message.manager;

/**
 * Posted on the EventBus when the user's messages change; add: new messages are in the local copy.
 */
public class MessageEvent {

    public enum Type {
        add
    }

    private final Type type;

    public MessageEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
