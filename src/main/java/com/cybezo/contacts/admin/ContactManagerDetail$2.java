package com.cybezo.contacts.admin;

import android.view.View;

import com.cybezo.SlidingMenuFactory;
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.model.user.Contact;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class ContactManagerDetail$2 implements View.OnClickListener {
    final ContactManagerDetail detail;
    final Contact contact;
    ContactManagerDetail$2(ContactManagerDetail detail, Contact contact) {
        this.detail = detail;
        this.contact = contact;
    }

            @Override
            @Instrumented
                public void onClick(View v) {
                VdsAgent.onClick(this, v);
                    // Inactive contacts are deleted at once, without confirmation. Active ones
                    // must first be confirmed in the bottom sliding dialog.
                    if (!contact.is_active()) {
                        ContactManagerDetail.access$2400(detail, contact.getItemId());
                        return;
                    }
                    // The dialog's confirm listener performs the actual deletion.
                    BottomSlidingNewDialog dialog = new SlidingMenuFactory(detail.getContext()).createDeleteContactDialog(contact);
                    dialog.setOnConfirmClickedListener(new ContactManagerDetail$2$1(this));
                    dialog.show(detail.getActivityContext(), "admin_delete");
                }

}
