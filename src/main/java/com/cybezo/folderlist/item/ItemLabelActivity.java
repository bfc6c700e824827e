/*
 * Shows the item's labels as one comma-separated line for editing, and on save sends the distinct
 * names to the server with the item's typed id. onCreate fills the field. initActionBar wires the
 * save button to save. save runs the request and moves its success to the UI thread, where the
 * server's item is set as the result and the screen closes.
 */
package com.cybezo.folderlist.item;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cybezo.api.FileFolderApi;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.model.Tag;
import com.cybezo.model.item.BaseItem;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.zjut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the labels of a file or folder ("ItemInfo"), written one after another with commas; the
 * item with its new labels goes back as the result ("ItemInfo").
 */
public class ItemLabelActivity extends BaseActionBarActivity {
    private BaseItem item;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_label);
        item = (BaseItem) getIntent().getSerializableExtra("ItemInfo");
        input = (EditText) findViewById(R.id.label_input);
        StringBuilder labels = new StringBuilder();
        if (item.getTags() != null) {
            for (Tag tag : item.getTags()) {
                // The separator goes before every name but the first, so tags a then b read "a,
                // b"; null or no tags leave the field empty.
                labels.append(labels.length() > 0 ? ", " : "").append(tag.name);
            }
        }
        input.setText(labels);
    }

    @Override
    public boolean initActionBar() {
        getActionLayoutManager().setParams(ActionLayoutManager.Params.newBuilder().setTitle(getString(R.string.label))
                .setRightText(getString(R.string.save)).setOnRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        save();
                    }
                }).build());
        return true;
    }

    /**
     * Splits on commas, trims each piece and drops empty pieces and repeats, so " a,, b ,a" sends
     * [a, b]. An empty field sends an empty list. On failure handleException reports the error and
     * the screen stays open.
     */
    private void save() {
        List<String> names = new ArrayList<>();
        for (String name : input.getText().toString().split(",")) {
            if (!name.trim().isEmpty() && !names.contains(name.trim())) {
                names.add(name.trim());
            }
        }
        NetEngine.request(FileFolderApi.setTags(item.getItemTypedId(), names)).enqueue(new NetCallBack<BaseItem>() {
            @Override
            public void onSuccess(final BaseItem labelled) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(Activity.RESULT_OK, new Intent().putExtra("ItemInfo", labelled));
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
