/*
 * Reuses the rename screen's layout and text field, with a password hint, and saves from the
 * action bar's right-hand button. The save sends the trimmed text, together with the unique_name
 * extra, to the server. When an answer arrives the screen closes; on failure the error is handled
 * and the screen stays open.
 */
package com.cybezo.process.share;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cybezo.api.FileFolderApi;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.base.framework.CustomScheduler;
import com.cybezo.ext.SimpleObserver;
import com.cybezo.model.DataTypes;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.zjut.R;

/**
 * Edits the user's own share link ("unique_name"): the password that its receivers enter, none
 * when left empty.
 */
public class ShareLinkEditActivity extends BaseActionBarActivity {
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_rename);
        // The rename field of the shared layout holds the password here.
        input = (EditText) findViewById(R.id.rename_input);
        input.setHint(R.string.share_link_password_hint);
    }

    @Override
    public boolean initActionBar() {
        getActionLayoutManager().setParams(ActionLayoutManager.Params.newBuilder().setTitle(getString(R.string.edit_share_link))
                .setRightText(getString(R.string.save)).setOnRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Trimmed, so input made only of spaces is sent as an empty password.
                        save(input.getText().toString().trim());
                    }
                }).build());
        return true;
    }

    private void save(String password) {
        NetEngine.request(FileFolderApi.setShareLinkPassword(getIntent().getStringExtra("unique_name"), password))
                .toObservable()
                .compose(CustomScheduler.<DataTypes.SimpleResponse>applySchedulers(this))
                .subscribe(new SimpleObserver<DataTypes.SimpleResponse>() {
                    @Override
                    public void onNext(DataTypes.SimpleResponse response) {
                        // Any answer counts as saved: the response's content is not looked at
                        // before the screen closes.
                        finish();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // The screen stays open with the typed text, so the user can try again.
                        handleException(throwable);
                    }
                });
    }
}
