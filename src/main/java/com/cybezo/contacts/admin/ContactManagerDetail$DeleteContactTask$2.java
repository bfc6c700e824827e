package com.cybezo.contacts.admin;

import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.zjut.R;

class ContactManagerDetail$DeleteContactTask$2 implements Runnable {
    final ContactManagerDetail$DeleteContactTask task;
    final Object result;
    ContactManagerDetail$DeleteContactTask$2(ContactManagerDetail$DeleteContactTask task, Object result) {
        this.task = task;
        this.result = result;
    }

                @Override
                public void run() {
                    // result is unboxed to a boolean here, so it must be a non-null Boolean. On
                    // true, a success loading dialog with its own listener replaces the spinner.
                    // On false, only the spinner is dismissed.
                    if ((boolean) result) {
                        LoadingBuilder.builder().type(LoadingBuilder.Type.success).message(task.activity.getString(R.string.deleted))
                                .dismissListener(new ContactManagerDetail$DeleteContactTask$2$1(this))
                                .build().show(task.activity.getSupportFragmentManager());
                    } else {
                        LoadingBuilder.dismiss(task.activity.getSupportFragmentManager());
                    }

                }

}
