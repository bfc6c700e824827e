/*
 * Collects a name and, when the presenter has no location, a location, then asks
 * CreateFolderPresenter to create the item. The presenter's type picks the title, and its
 * callbacks close the page with the created item or show the error. The chosen location lives only
 * in the presenter; the list delegate just mirrors it for the highlight.
 */
package com.cybezo.creatfolder;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.creatfolder.presenter.CreateFolderPresenter;
import com.cybezo.creatfolder.presenter.CreateType;
import com.cybezo.creatfolder.presenter.SimpleCreateItemInterface;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.upload.external.processor.ExtersionHistoryProcessor;
import com.cybezo.zjut.R;

import java.util.List;

/**
 * The page where the name of a new folder, online document or online sheet is typed. Started
 * without a location, it also lists the recent locations to create it in. The created item goes
 * back to the page that started it.
 */
public class CreateNewFolderActivity extends BaseActionBarActivity {
    /**
     * At most this many recent locations are asked for.
     */
    private static final int RECENT_LOCATIONS = 6;
    private CreateFolderPresenter presenter;
    private EditText nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_folder);
        // The folder callback finishes directly. The file and failure callbacks go through
        // runOnUiThread so they reach the views on the main thread whatever thread calls them.
        presenter = new CreateFolderPresenter(this, new SimpleCreateItemInterface() {
            @Override
            public void onFolderCreated(FolderItem item, SpaceLocation location) {
                presenter.finishWithItem(item);
            }

            @Override
            public void onFileCreated(final FileItem item, SpaceLocation location, CreateType type) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        presenter.finishWithItem(item);
                    }
                });
            }

            @Override
            public void onCreateFailed(final Exception exception, String name, CreateType type) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleException(exception);
                    }
                });
            }
        });
        nameView = (EditText) findViewById(R.id.folder_name);
        View locationArea = findViewById(R.id.location_area);
        // The location list only shows when the presenter has no location of its own. Otherwise
        // the whole area is hidden and the presenter's location is used.
        if (presenter.isLocationUnset()) {
            showRecentLocations((RecyclerView) findViewById(R.id.location_list));
        } else {
            locationArea.setVisibility(View.GONE);
        }
    }

    /**
     * The first recent location is chosen until another one is tapped.
     */
    private void showRecentLocations(RecyclerView list) {
        List<SpaceLocation> locations = new ExtersionHistoryProcessor(this).getRecentLocations(null, RECENT_LOCATIONS, true);
        final ListDelegationAdapter<SpaceLocation> adapter = new ListDelegationAdapter<>();
        final FileLocationSelectDelegate delegate = new FileLocationSelectDelegate(this);
        delegate.setOnItemClickListener(new ItemClickListener<SpaceLocation>() {
            @Override
            public void onItemClick(View view, SpaceLocation location, int position) {
                // The presenter and the delegate must both change, and the adapter must redraw, or
                // the highlight and the real target would differ.
                presenter.setLocation(location);
                delegate.setSelectedLocation(location);
                adapter.notifyDataSetChanged();
            }
        });
        // With no recent locations nothing is chosen, so create stops with the
        // please-select-location toast until a location exists.
        if (!locations.isEmpty()) {
            presenter.setLocation(locations.get(0));
            delegate.setSelectedLocation(locations.get(0));
        }
        adapter.addDelegate(delegate);
        adapter.setItems(locations);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new ListDividerItemDecoration(this));
        list.setAdapter(adapter);
    }

    @Override
    public boolean initActionBar() {
        CreateType type = presenter.getCreateType();
        // Any type other than ydoc or yxls, newFolder included, gets the create-folder title.
        int title = CreateType.ydoc.equals(type) ? R.string.yiqixie_doc : CreateType.yxls.equals(type) ? R.string.yiqixie_excel : R.string.create_folder;
        getActionLayoutManager().setParams(ActionLayoutManager.Params.newBuilder()
                .setTitle(getString(title))
                .setBackVisible(false)
                .setLeftText(getString(R.string.cancel))
                .setOnLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The exit animation is overridden right after finish so cancelling closes
                        // with its own transition.
                        finish();
                        CybezoAnimationUtils.overrideExitAnimation(CreateNewFolderActivity.this);
                    }
                })
                .setRightText(getString(R.string.done))
                .setOnRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        create();
                    }
                })
                .build());
        return true;
    }

    private void create() {
        // Names are trimmed first, so "  a  " is created as "a" and a blank name reaches
        // validateName as empty.
        String name = nameView.getText().toString().trim();
        // A false from validateName just stops here; this page shows nothing itself for a bad
        // name.
        if (!presenter.validateName(name)) {
            return;
        }
        // A location is checked only after the name passes, so a bad name and no location both
        // give the name check's outcome.
        if (presenter.getLocation() == null) {
            MessageToast.show(this, R.string.please_select_location);
            return;
        }
        presenter.createItem(name);
    }
}
