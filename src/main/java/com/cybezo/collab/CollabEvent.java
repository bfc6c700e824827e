package com.cybezo.collab;

/**
 * What happened to a collaborator on its detail screen, as the screen's result tells its caller.
 */
public class CollabEvent {
    public enum Type {
        edit_collaber,
        remove_collaber,
        exit_collaber
    }
}
