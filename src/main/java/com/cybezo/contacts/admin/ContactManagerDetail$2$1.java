package com.cybezo.contacts.admin;

import android.view.View;

import com.cybezo.base.dialog.bottomsliding.listener.OnConfirmClickedListener;

class ContactManagerDetail$2$1 implements OnConfirmClickedListener {
    final ContactManagerDetail$2 owner;
    ContactManagerDetail$2$1(ContactManagerDetail$2 owner) {
        this.owner = owner;
    }

            @Override
            public void onConfirmClicked(View v) {
                // This confirmed path deletes by getId(), while the inactive path deletes by
                // getItemId().
                ContactManagerDetail.access$2400(owner.detail, owner.contact.getId());
            }

}
