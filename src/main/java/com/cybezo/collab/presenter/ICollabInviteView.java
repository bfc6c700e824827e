package com.cybezo.collab.presenter;

/**
 * The page that invites collaborators through CollabInvitePresenter.
 */
public interface ICollabInviteView {
    void sendInvite();

    /**
     * The invitees changed; a page that lists none has nothing to refresh.
     */
    default void refreshInvitees() {
    }
}
