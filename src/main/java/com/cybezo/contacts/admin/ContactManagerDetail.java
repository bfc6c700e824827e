/*
 * Shows a contact's detail to an administrator and lets them take the member out of the
 * enterprise. After the contact is shown, the delete row appears only when the user detail allows
 * deletion. A tap deletes an inactive contact at once, and asks first through a bottom dialog for
 * an active one. The deletion runs as a DeleteContactTask in the background while a loading dialog
 * is up. Its result or error comes back on the UI thread as a success dialog, a dismissed loader
 * or an error dialog. Success, error and an OK result for request 25 all end in
 * finishWithDeletion, which makes finish hand the deleted contact and user detail back to the
 * caller.
 */
package com.cybezo.contacts.admin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cybezo.SlidingMenuFactory;
import com.cybezo.api.EnterpriseApi;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.dialog.base.DialogBuilder;
import com.cybezo.base.dialog.base.DialogContent;
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.base.dialog.bottomsliding.listener.OnConfirmClickedListener;
import com.cybezo.contacts.detail.ContactDetailActivity;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.coredata.ContactService;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.UserDetail;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.zjut.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.IOException;

import lanronia.execute.TaskBuilder;
import lanronia.execute.process.BaseProcessable;
import lanronia.execute.process.ProcessParam;

/**
 * 管理员查看的联系人详情，可将成员移出企业
 */
public class ContactManagerDetail extends ContactDetailActivity {

    /**
     * When true, finish adds the "contact_changed" extra to the OK result.
     */
    private boolean contactChanged = false;
    /**
     * Set only by finishWithDeletion; it makes finish return the deleted contact and, when one is
     * held, its user detail.
     */
    private boolean contactDeleted = false;

    @Override
    protected void initLayout() {
        // Chooses the manager variant of the detail layout, the one with the delete row that
        // showContact reveals.
        setContentView(R.layout.main_manager_contact_detail);
    }

    @Override
    public void showContact(Contact result) {
        // Runs the base display first, then reveals the delete row only for a user detail with
        // delete_allowed; otherwise the row stays as laid out.
        super.showContact(result);
        UserDetail user = getUserDetail();
        if (user != null && user.isDelete_allowed()) {
            findViewById(R.id.layaout_delete).setVisibility(View.VISIBLE);
            View delView = findViewById(R.id.lin_delete);
            delView.setVisibility(View.VISIBLE);
            // The listener keeps this result, so the ids it deletes come from the contact last
            // shown.
            delView.setOnClickListener(new DeleteClickListener(this, result));
        }
    }

    private void deleteContact(long userId) {

        // A loading dialog already on screen means a deletion is running, so a second tap starts
        // no second task.
        if (!LoadingBuilder.isShown(this.getSupportFragmentManager())) {
            TaskBuilder.getInstance().execute(new DeleteContactTask(ContactManagerDetail.this)
                    .withParam(new ProcessParam("user_id", userId)));

            // The loader stays until ShowResultRunnable replaces it with the success dialog or
            // dismisses it.
            LoadingBuilder.builder().message(getString(R.string.deleting)).build().show(this.getSupportFragmentManager());
        }
    }

    private void showErrorDialog(String error) {
        // Not cancelable, so back or an outside tap can't close it, and the screen only leaves
        // through the OK button's listener.
        DialogBuilder.builder().title(getString(R.string.tips))
                .positiveText(getString(R.string.ok))
                .clickListener(new ErrorDialogClickListener(this))
                .alertType(DialogBuilder.ALERT_TYPE.ERROR)
                .content(new DialogContent.TextTips(getContext()).text(error))
                .cancelable(false)
                .build().show(getActivityContext().getSupportFragmentManager(), "alreadyDelete");
    }

    @Override
    public void finish() {
        // With neither flag set, no result is set, so the caller sees Android's default
        // RESULT_CANCELED.
        if (contactChanged || contactDeleted) {
            Intent intent = new Intent();
            if (contactChanged) {
                intent.putExtra("contact_changed", contactChanged);
            }
            if (contactDeleted) {
                // The deleted contact comes from getContact, and the user detail is added only
                // when one is held.
                intent.putExtra("deleted_contact", getContact());
                UserDetail tmpDetail = getUserDetail();
                if (tmpDetail != null) {
                    intent.putExtra("user_detail", tmpDetail);
                }
            }
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }

    public void finishWithDeletion() {
        // The flag must be set before finish runs, or the result would not carry the deleted
        // contact.
        contactDeleted = true;
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result for request code 25 is handled as a deletion and closes this screen with
        // it.
        if (requestCode == 25 && resultCode == Activity.RESULT_OK) {
            finishWithDeletion();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.delete_user_from_company_tip)).setText(R.string.delete_user_from_company);

        // Without a contact in SettingProvider there is nothing to show, so the screen closes.
        if (SettingProvider.getContact(this) == null) {
            finish();
        }
    }

    /**
     * After a failed deletion, which took the member off the local list: the screen closes as after a
     * deletion.
     */
    private static class ErrorDialogClickListener implements DialogInterface.OnClickListener {
        final ContactManagerDetail detail;

        ErrorDialogClickListener(ContactManagerDetail detail) {
            this.detail = detail;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            detail.finishWithDeletion();
        }
    }

    private static class DeleteClickListener implements View.OnClickListener {
        final ContactManagerDetail detail;
        final Contact contact;
        DeleteClickListener(ContactManagerDetail detail, Contact contact) {
            this.detail = detail;
            this.contact = contact;
        }

                @Override
                @Instrumented
                    public void onClick(View v) {
                    // Reports the click to the GrowingIO agent before handling it.
                    VdsAgent.onClick(this, v);
                        // An inactive contact is removed at once by its item id; an active one
                        // first needs the confirm in the bottom sliding dialog, which removes by
                        // getId.
                        if (!contact.is_active()) {
                            detail.deleteContact(contact.getItemId());
                            return;
                        }
                        BottomSlidingNewDialog dialog = new SlidingMenuFactory(detail.getContext()).createDeleteContactDialog(contact);
                        dialog.setOnConfirmClickedListener(new ConfirmDeleteListener(this));
                        dialog.show(detail.getActivityContext(), "admin_delete");
                    }

        private static class ConfirmDeleteListener implements OnConfirmClickedListener {
            final DeleteClickListener owner;
            ConfirmDeleteListener(DeleteClickListener owner) {
                this.owner = owner;
            }

                    @Override
                    public void onConfirmClicked(View v) {
                        // Runs only after the dialog's confirm button, and passes through the same
                        // loader guard as a direct delete.
                        owner.detail.deleteContact(owner.contact.getId());
                    }

        }
    }

    /**
     * Takes the member of the "user_id" parameter out of the enterprise; the result (whether the
     * server did it) and an error are shown on the activity's thread.
     */
    private static class DeleteContactTask extends BaseProcessable<Boolean> {
        final ContactManagerDetail activity;
        /**
         * Filled in processInBackground so that ShowErrorRunnable can drop the same member from
         * the local store.
         */
        long userId;

        DeleteContactTask(ContactManagerDetail activity) {
            this.activity = activity;
        }

        @Override
        protected Boolean processInBackground(ProcessParam param) throws IOException {
            userId = (Long) param.get("user_id");
            // Returns only the response's success flag; an IOException from the request is thrown
            // on to the task framework.
            return NetEngine.request(EnterpriseApi.removeMember(userId)).execute().success;
        }

        @Override
        protected void onProcessed(ProcessParam param, Boolean result) {
            // Dialogs belong to the UI thread, so the result is posted there.
            activity.runOnUiThread(new ShowResultRunnable(this, result));
        }

        @Override
        protected void onError(Exception e) {
            activity.runOnUiThread(new ShowErrorRunnable(this, e));
        }

        private static class ShowErrorRunnable implements Runnable {
            final DeleteContactTask task;
            final Exception error;
            ShowErrorRunnable(DeleteContactTask task, Exception error) {
                this.task = task;
                this.error = error;
            }

                        @Override
                        public void run() {
                    // The member is removed from the local ContactService even though the server
                    // call failed, before the error is shown.
                    ContactService contactService = ContactService.getInstance(task.activity);
                    contactService.deleteContacts(task.userId);
                                task.activity.showErrorDialog(error.getMessage());
                            }

        }

        private static class ShowResultRunnable implements Runnable {
            final DeleteContactTask task;
            final Object result;
            ShowResultRunnable(DeleteContactTask task, Object result) {
                this.task = task;
                this.result = result;
            }

                        @Override
                        public void run() {
                            // The Boolean is unboxed here; true shows a "deleted" success loader
                            // whose dismissal finishes the screen.
                            if ((boolean) result) {
                                LoadingBuilder.builder().type(LoadingBuilder.Type.success).message(task.activity.getString(R.string.deleted))
                                        .dismissListener(new FinishOnDismissListener(this))
                                        .build().show(task.activity.getSupportFragmentManager());
                            } else {
                                // A false result only removes the loader, so no message appears
                                // and the screen stays open on the contact.
                                LoadingBuilder.dismiss(task.activity.getSupportFragmentManager());
                            }

                        }

            /**
             * The "deleted" dialog went away: the screen closes, telling the caller of the deletion.
             */
            private static class FinishOnDismissListener implements DialogInterface.OnDismissListener {
                final ShowResultRunnable owner;

                FinishOnDismissListener(ShowResultRunnable owner) {
                    this.owner = owner;
                }

                @Override
                public void onDismiss(DialogInterface dialog) {
                    owner.task.activity.finishWithDeletion();
                }
            }
        }
    }
}
