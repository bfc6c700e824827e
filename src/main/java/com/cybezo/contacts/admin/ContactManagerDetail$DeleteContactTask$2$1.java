package com.cybezo.contacts.admin;

import android.content.DialogInterface;

/**
 * The "deleted" dialog went away: the screen closes, telling the caller of the deletion.
 */
class ContactManagerDetail$DeleteContactTask$2$1 implements DialogInterface.OnDismissListener {
    final ContactManagerDetail$DeleteContactTask$2 owner;

    ContactManagerDetail$DeleteContactTask$2$1(ContactManagerDetail$DeleteContactTask$2 owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.task.activity.finishWithDeletion();
    }
}
