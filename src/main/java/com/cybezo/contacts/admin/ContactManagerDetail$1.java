package com.cybezo.contacts.admin;

import android.content.DialogInterface;

/**
 * After a failed deletion, which took the member off the local list: the screen closes as after a
 * deletion.
 */
class ContactManagerDetail$1 implements DialogInterface.OnClickListener {
    final ContactManagerDetail detail;

    ContactManagerDetail$1(ContactManagerDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        detail.finishWithDeletion();
    }
}
