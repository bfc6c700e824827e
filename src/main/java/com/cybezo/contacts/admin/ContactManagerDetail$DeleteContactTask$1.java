package com.cybezo.contacts.admin;

import com.cybezo.model.coredata.ContactService;

class ContactManagerDetail$DeleteContactTask$1 implements Runnable {
    final ContactManagerDetail$DeleteContactTask task;
    final Exception error;
    ContactManagerDetail$DeleteContactTask$1(ContactManagerDetail$DeleteContactTask task, Exception error) {
        this.task = task;
        this.error = error;
    }

                @Override
                public void run() {
            // This runs on the error path, yet the contact is still removed from the local
            // ContactService before the error message is shown.
            ContactService contactService = ContactService.getInstance(task.activity);
            contactService.deleteContacts(task.userId);
                        ContactManagerDetail.access$2600(task.activity, error.getMessage());
                    }

}
