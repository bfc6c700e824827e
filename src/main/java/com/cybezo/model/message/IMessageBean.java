package com.cybezo.model.message;

/**
 * A row of a message list: a message or a message search hit. Lists find a row by equals.
 */
public interface IMessageBean {
}
