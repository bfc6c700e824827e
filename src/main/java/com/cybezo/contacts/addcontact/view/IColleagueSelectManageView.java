package com.cybezo.contacts.addcontact.view;

/**
 * The screen that hosts colleague picking pages.
 */
public interface IColleagueSelectManageView {
    /**
     * Shows the picker's first page, with the colleagues of the user's root department.
     */
    void openSelectedList();
}
