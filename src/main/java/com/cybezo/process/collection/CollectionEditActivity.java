/*
 * Creates or edits a folder's collection. A non-null "collection" extra switches the screen to
 * edit mode, which prefills the fields and changes the bar's title. The save button trims the
 * inputs and sends either a start request for the folder or an edit request for the collection.
 * The screen closes once the server returns the saved collection; errors go to the shared
 * exception handler.
 */
package com.cybezo.process.collection;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cybezo.api.FileFolderApi;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.base.framework.CustomScheduler;
import com.cybezo.ext.SimpleObserver;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.CollectionProcess;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.zjut.R;

/**
 * Starts a collection on the folder ("ItemInfo"), or edits the collection ("collection"): its
 * name, description and whether anyone with its link may upload without signing in.
 */
public class CollectionEditActivity extends BaseActionBarActivity {
    private BaseItem folder;
    private CollectionProcess collection;
    private EditText name;
    private EditText description;
    private CheckBox anonymous;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_edit);
        // Either extra may be absent. The create path uses folder.id and the edit path uses
        // collection.id, and the choice between them is whether collection is null.
        folder = (BaseItem) getIntent().getSerializableExtra("ItemInfo");
        collection = (CollectionProcess) getIntent().getSerializableExtra("collection");
        name = (EditText) findViewById(R.id.collection_name);
        description = (EditText) findViewById(R.id.collection_description);
        anonymous = (CheckBox) findViewById(R.id.collection_anonymous);
        // Fields are prefilled only in edit mode. In create mode the texts start empty and the
        // checkbox keeps its layout default.
        if (collection != null) {
            name.setText(collection.name);
            description.setText(collection.description);
            anonymous.setChecked(collection.is_anonymous);
        }
    }

    @Override
    public boolean initActionBar() {
        getActionLayoutManager().setParams(ActionLayoutManager.Params.newBuilder()
                .setTitle(getString(collection == null ? R.string.initiate_collection : R.string.edit_collection))
                .setRightText(getString(R.string.save)).setOnRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener reads the three inputs at the moment of the click, so the
                        // latest text and checkbox state are what get saved.
                        save(name.getText().toString().trim(), description.getText().toString().trim(), anonymous.isChecked());
                    }
                }).build());
        return true;
    }

    private void save(String name, String description, boolean isAnonymous) {
        // Only the name is required. Because the caller trims it, a name made only of spaces
        // counts as empty. The description may be empty.
        if (TextUtils.isEmpty(name)) {
            MessageToast.show(this, R.string.name_cannot_be_empty);
            return;
        }
        // finish runs only in onNext, so a failed save keeps the screen open with the user's input
        // still there.
        NetEngine.request(collection == null ? FileFolderApi.startCollection(folder.id, name, description, isAnonymous)
                : FileFolderApi.editCollection(collection.id, name, description, isAnonymous))
                .toObservable()
                .compose(CustomScheduler.<CollectionProcess>applySchedulers(this))
                .subscribe(new SimpleObserver<CollectionProcess>() {
                    @Override
                    public void onNext(CollectionProcess saved) {
                        finish();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        handleException(throwable);
                    }
                });
    }
}
