package com.cybezo.search.contact;

import java.io.Serializable;

/**
 * What a colleague search looks for and how it shows: whether results can be picked, the review
 * it picks reviewers for (0 for none) and the hint of its search field.
 */
public class ContactSearchParams implements Serializable {
    public ContactType contactType;
    public boolean selectable;
    public long reviewId;
    public String searchHintText;

    public static ContactSearchParams buildByType(ContactType contactType) {
        ContactSearchParams params = new ContactSearchParams();
        params.contactType = contactType;
        return params;
    }

    public ContactSearchParams setSelectable(boolean selectable) {
        this.selectable = selectable;
        return this;
    }

    public ContactSearchParams setReviewId(long reviewId) {
        this.reviewId = reviewId;
        return this;
    }

    public ContactSearchParams setSearchHintText(String searchHintText) {
        this.searchHintText = searchHintText;
        return this;
    }
}
