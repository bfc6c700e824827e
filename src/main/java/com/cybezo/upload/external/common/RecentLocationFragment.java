/*
 * Shows recent upload locations in a list, keeps one of them as the selection, and lets the user
 * pick any other folder through a folder-select screen. A picked folder goes to the top of the
 * list and becomes the selection. The selection lives both in a field and in the delegate that
 * draws the rows, and select updates both before redrawing. Callers read the choice with
 * getSelectedLocation and drop a location with deselectLocation.
 */
package com.cybezo.upload.external.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.base.framework.BaseFragment;
import com.cybezo.creatfolder.FileLocationSelectDelegate;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.folderselect.folder.FolderSelectActivity;
import com.cybezo.upload.external.processor.ExtersionHistoryProcessor;
import com.cybezo.zjut.R;

/**
 * The recent upload locations to choose from (with department roots when the argument
 * "space_department" is true), and a way to choose another folder.
 */
public class RecentLocationFragment extends BaseFragment {
    /**
     * The request code that onActivityResult checks to recognise the folder picker's answer.
     */
    private static final int REQUEST_SELECT_FOLDER = 7101;
    /**
     * The most recent locations asked for from the history.
     */
    private static final int RECENT_COUNT = 6;
    private final ListDelegationAdapter<SpaceLocation> adapter = new ListDelegationAdapter<>();
    private FileLocationSelectDelegate delegate;
    private SpaceLocation selectedLocation;

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recent_location_list, null);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.location_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        delegate = new FileLocationSelectDelegate(getContext());
        delegate.setOnItemClickListener(new ItemClickListener<SpaceLocation>() {
            @Override
            public void onItemClick(View v, SpaceLocation location, int position) {
                select(location);
            }
        });
        adapter.addDelegate(delegate);
        // Missing arguments count as false.
        boolean all = getArguments() != null && getArguments().getBoolean("space_department");
        adapter.setItems(new ExtersionHistoryProcessor(getContext()).getRecentLocations(null, RECENT_COUNT, all));
        list.setAdapter(adapter);
        view.findViewById(R.id.choose_other_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getContext(), FolderSelectActivity.class), REQUEST_SELECT_FOLDER);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without data or without a location, leaves the list and
        // the selection unchanged.
        if (requestCode == REQUEST_SELECT_FOLDER && resultCode == Activity.RESULT_OK && data != null) {
            SpaceLocation location = (SpaceLocation) data.getSerializableExtra("spaceLocation");
            if (location != null) {
                // Removing first keeps a location that equals one already listed from showing
                // twice; it is then put first.
                adapter.getItems().remove(location);
                adapter.getItems().add(0, location);
                select(location);
            }
        }
    }

    /**
     * The field and the delegate are set together and every row is redrawn, so the old mark
     * disappears; null clears the selection.
     */
    private void select(SpaceLocation location) {
        selectedLocation = location;
        delegate.setSelectedLocation(location);
        adapter.notifyDataSetChanged();
    }

    public SpaceLocation getSelectedLocation() {
        return selectedLocation;
    }

    /**
     * The location can no longer be uploaded to: it leaves the list and the selection.
     */
    public void deselectLocation(SpaceLocation location) {
        // The selection is cleared before the location leaves the list, so it never names a
        // location that is no longer shown; a null location clears nothing.
        if (location != null && location.equals(selectedLocation)) {
            select(null);
        }
        adapter.getItems().remove(location);
        adapter.notifyDataSetChanged();
    }
}
