/*
 * Adapter delegate that renders SpaceLocation rows in a list and marks at most one of them as
 * checked. The owner calls setSelectedLocation, and on each bind the row's holder is filled from
 * the location and checked when it equals that stored selection. Rows already on screen keep their
 * old check state until they are bound again.
 */
package com.cybezo.creatfolder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.zjut.R;

import java.util.List;

public class FileLocationSelectDelegate extends ListAdapterDelegate<SpaceLocation> {
    private Context context;
    /**
     * Compared with equals on each bind; null means no row is checked.
     */
    private SpaceLocation selectedLocation;

    public FileLocationSelectDelegate(Context context) {
        this.context = context;
    }

    private boolean isSelected(SpaceLocation location) {
        if (selectedLocation != null) {
            return selectedLocation.equals(location);
        }
        return false;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated with a null parent, so the row is not attached here and the layout's root
        // layout parameters are not applied.
        View mView = LayoutInflater.from(context).inflate(R.layout.extersion_select_path_with_line, null);
        return new RecentLocationItemHolder(context, mView);
    }

    public void setSelectedLocation(SpaceLocation selectedLocation) {
        this.selectedLocation = selectedLocation;
    }

    @Override
    protected void onBindViewHolder(@NonNull SpaceLocation item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        // The cast relies on onCreateViewHolder above, which only ever makes
        // RecentLocationItemHolder instances.
        RecentLocationItemHolder locationItemHolder = (RecentLocationItemHolder) holder;
        locationItemHolder.bindLocation(item);
        // Set on every bind, not only when selected, so a recycled holder does not keep a check
        // from its previous row.
        locationItemHolder.setChecked(isSelected(item));
    }
}
