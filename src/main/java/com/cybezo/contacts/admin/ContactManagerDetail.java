package com.cybezo.contacts.admin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.dialog.base.DialogBuilder;
import com.cybezo.base.dialog.base.DialogContent;
import com.cybezo.contacts.detail.ContactDetailActivity;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.UserDetail;
import com.cybezo.zjut.R;

import lanronia.execute.TaskBuilder;
import lanronia.execute.process.ProcessParam;

/**
 * 管理员查看的联系人详情，可将成员移出企业
 */
public class ContactManagerDetail extends ContactDetailActivity {

    /**
     * finish() reports this flag to the caller as the "contact_changed" extra.
     */
    private boolean contactChanged = false;
    private boolean contactDeleted = false;

    @Override
    protected void initLayout() {
        setContentView(R.layout.main_manager_contact_detail);
    }

    @Override
    public void showContact(Contact result) {
        super.showContact(result);
        UserDetail user = getUserDetail();
        // The delete rows appear only when the loaded user detail allows deletion. Otherwise they
        // keep the visibility set in the layout.
        if (user != null && user.isDelete_allowed()) {
            findViewById(R.id.layaout_delete).setVisibility(View.VISIBLE);
            View delView = findViewById(R.id.lin_delete);
            delView.setVisibility(View.VISIBLE);
            delView.setOnClickListener(new ContactManagerDetail$2(this, result));
        }
    }

    private void deleteContact(long userId) {

        // The loading dialog works as an in-flight guard. While it is shown, further delete taps
        // start no second task.
        if (!LoadingBuilder.isShown(this.getSupportFragmentManager())) {
            TaskBuilder.getInstance().execute(new ContactManagerDetail$DeleteContactTask(ContactManagerDetail.this)
                    .withParam(new ProcessParam("user_id", userId)));

            LoadingBuilder.builder().message(getString(R.string.deleting)).build().show(this.getSupportFragmentManager());
        }
    }

    /**
     * Lets the click listener classes reach the private deleteContact.
     */
    static void access$2400(ContactManagerDetail detail, long userId) {
        detail.deleteContact(userId);
    }

    static void access$2600(ContactManagerDetail detail, String error) {
        detail.showErrorDialog(error);
    }

    private void showErrorDialog(String error) {
        DialogBuilder.builder().title(getString(R.string.tips))
                .positiveText(getString(R.string.ok))
                .clickListener(new ContactManagerDetail$1(this))
                .alertType(DialogBuilder.ALERT_TYPE.ERROR)
                .content(new DialogContent.TextTips(getContext()).text(error))
                .cancelable(false)
                .build().show(getActivityContext().getSupportFragmentManager(), "alreadyDelete");
    }

    /**
     * A result is set only when something changed. Otherwise the caller gets the activity's
     * default result, RESULT_CANCELED.
     */
    @Override
    public void finish() {
        if (contactChanged || contactDeleted) {
            Intent intent = new Intent();
            if (contactChanged) {
                intent.putExtra("contact_changed", contactChanged);
            }
            if (contactDeleted) {
                // The caller receives the deleted contact, plus its user detail when one is
                // loaded.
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
        contactDeleted = true;
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 25 returning RESULT_OK is handled the same as a deletion done on this
        // screen.
        if (requestCode == 25 && resultCode == Activity.RESULT_OK) {
            finishWithDeletion();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.delete_user_from_company_tip)).setText(R.string.delete_user_from_company);

        // Without a stored current contact, the screen closes right after creation.
        if (SettingProvider.getContact(this) == null) {
            finish();
        }
    }
}
