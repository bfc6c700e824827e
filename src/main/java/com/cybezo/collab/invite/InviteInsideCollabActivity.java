/*
 * onConfirm receives the colleagues picked in the base selection screen, turns each into the
 * identifier a Collaber gives for it, and sends one invitation request with the editor role for
 * the folder's id. A non-cancelable loading dialog covers the request. Success shows a success
 * dialog whose dismissal sets RESULT_OK and finishes, while failure dismisses the loading dialog
 * and reports the error.
 */
package com.cybezo.collab.invite;

import android.content.DialogInterface;
import android.content.Intent;

import com.cybezo.api.CollabApi;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.framework.CustomScheduler;
import com.cybezo.contacts.addcontact.BaseColleagueSelectActivityV2;
import com.cybezo.ext.SimpleObserver;
import com.cybezo.model.DataTypes;
import com.cybezo.model.collabrole.CollaberRole;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.user.Collaber;
import com.cybezo.model.user.User;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.zjut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Invites colleagues, picked department by department, to the folder of the "ItemInfo" extra as
 * editors; a sent invitation ends it with RESULT_OK.
 */
public class InviteInsideCollabActivity extends BaseColleagueSelectActivityV2 {

    @Override
    protected void onConfirm(ArrayList<User> selected) {
        // Read when the user confirms; item.id below needs this extra to be present.
        BaseItem item = (BaseItem) getIntent().getSerializableExtra("ItemInfo");
        List<String> collabers = new ArrayList<>();
        for (User user : selected) {
            // getRemoveUniqueNo of a Collaber built from the user alone gives the id sent to the
            // server; an empty selection still sends a request with an empty list.
            collabers.add(new Collaber(user, null).getRemoveUniqueNo());
        }
        // cancelable(false) keeps the user from dismissing the dialog while the request is in
        // flight.
        LoadingBuilder.builder().message(getString(R.string.sending)).cancelable(false).build().show(getSupportFragmentManager());
        NetEngine.request(CollabApi.inviteCollabers(item.id, collabers, CollaberRole.editor.name()))
                .toObservable()
                .compose(CustomScheduler.<DataTypes.SimpleResponse>applySchedulers(this))
                .subscribe(new SimpleObserver<DataTypes.SimpleResponse>() {
                    @Override
                    public void onNext(DataTypes.SimpleResponse response) {
                        LoadingBuilder.builder().message(getString(R.string.invite_success)).type(LoadingBuilder.Type.success)
                                .dismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // Finishing waits until the success dialog is dismissed,
                                        // so the user sees the confirmation before the caller gets
                                        // the result.
                                        setResult(RESULT_OK, new Intent());
                                        finish();
                                    }
                                }).build().show(getSupportFragmentManager());
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // The loading dialog is closed here because no success dialog follows; the
                        // activity stays open for another try.
                        LoadingBuilder.dismiss(getSupportFragmentManager());
                        handleException(throwable);
                    }
                });
    }

    @Override
    public String getPageName() {
        return InviteInsideCollabActivity.class.getSimpleName();
    }
}
