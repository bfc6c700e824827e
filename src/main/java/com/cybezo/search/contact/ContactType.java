package com.cybezo.search.contact;

/**
 * What a colleague search looks for.
 */
public enum ContactType {
    contact
}
