package com.cybezo.model.message;

/**
 * The kinds of messages; all stands for every kind in a filter.
 */
public enum MessageType {
    all,
    comment,
    share_link,
    review,
    follow,
    collab,
    process_collection,
    process_collection_notice,
    behavior_review,
}
