package com.cybezo.search.common;

import com.cybezo.search.contact.ContactType;

/**
 * A colleague picking screen that opens its search over the current page.
 */
public interface IColleagueSearchManageView {
    void showSearchFragment(ContactType contactType);
}
