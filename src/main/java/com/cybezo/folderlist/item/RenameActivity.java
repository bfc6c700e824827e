/*
 * Shows the item's current name for editing. The save button trims the text and passes it to
 * rename, which rejects an empty name with a toast and otherwise asks the server to rename the
 * item by its typed id. The server's item comes back as the activity result, set on the UI thread
 * just before the screen finishes.
 */
package com.cybezo.folderlist.item;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cybezo.api.FileFolderApi;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.model.item.BaseItem;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.zjut.R;

/**
 * Renames a file or folder ("ItemInfo"); the renamed item goes back as the result ("ItemInfo").
 */
public class RenameActivity extends BaseActionBarActivity {
    private BaseItem item;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_rename);
        item = (BaseItem) getIntent().getSerializableExtra("ItemInfo");
        input = (EditText) findViewById(R.id.rename_input);
        input.setText(item.name);
    }

    @Override
    public boolean initActionBar() {
        getActionLayoutManager().setParams(ActionLayoutManager.Params.newBuilder().setTitle(getString(R.string.rename))
                .setRightText(getString(R.string.save)).setOnRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Trimming here means a name made only of spaces counts as empty and is
                        // rejected.
                        rename(input.getText().toString().trim());
                    }
                }).build());
        return true;
    }

    /**
     * The empty check runs before any request, so nothing is sent for a blank name. On failure
     * handleException reports the error and the screen stays open.
     */
    private void rename(String name) {
        if (TextUtils.isEmpty(name)) {
            MessageToast.show(this, R.string.name_cannot_be_empty);
            return;
        }
        NetEngine.request(FileFolderApi.renameItem(item.getItemTypedId(), name)).enqueue(new NetCallBack<BaseItem>() {
            @Override
            public void onSuccess(final BaseItem renamed) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(Activity.RESULT_OK, new Intent().putExtra("ItemInfo", renamed));
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                handleException(e);
            }
        });
    }
}
