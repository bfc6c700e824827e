package com.cybezo.contacts.admin;

import com.cybezo.api.EnterpriseApi;
import com.cybezo.net.scene.NetEngine;

import java.io.IOException;

import lanronia.execute.process.BaseProcessable;
import lanronia.execute.process.ProcessParam;

/**
 * Takes the member of the "user_id" parameter out of the enterprise; the result (whether the
 * server did it) and an error are shown on the activity's thread.
 */
class ContactManagerDetail$DeleteContactTask extends BaseProcessable<Boolean> {
    final ContactManagerDetail activity;
    long userId;

    ContactManagerDetail$DeleteContactTask(ContactManagerDetail activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean processInBackground(ProcessParam param) throws IOException {
        userId = (Long) param.get("user_id");
        return NetEngine.request(EnterpriseApi.removeMember(userId)).execute().success;
    }

    @Override
    protected void onProcessed(ProcessParam param, Boolean result) {
        activity.runOnUiThread(new ContactManagerDetail$DeleteContactTask$2(this, result));
    }

    @Override
    protected void onError(Exception e) {
        activity.runOnUiThread(new ContactManagerDetail$DeleteContactTask$1(this, e));
    }
}
