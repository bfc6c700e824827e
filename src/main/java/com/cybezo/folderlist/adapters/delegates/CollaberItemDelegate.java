/*
 * Turns each Collaber in a folder's member list into a contact row: the holder fills the row, and
 * a tap is handed to onItemClick with the row's collaborator and position.
 */
package com.cybezo.folderlist.adapters.delegates;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.folderlist.holder.CollaberItemHolder;
import com.cybezo.model.user.Collaber;
import com.cybezo.zjut.R;

import java.util.List;

/**
 * A collaborator row of a folder: user, department or group, with its role. A tap goes to
 * onItemClick.
 */
public class CollaberItemDelegate extends ListAdapterDelegate<Collaber> {
    private final Context context;
    /**
     * Loaded once here and handed to every bound row, so all rows share one divider drawable.
     */
    private final Drawable divider;

    public CollaberItemDelegate(Context context) {
        this.context = context;
        divider = ContextCompat.getDrawable(context, R.drawable.item_divider_contact_v2);
    }

    /**
     * Does nothing by default, so a tap has no effect unless a subclass overrides this.
     */
    public void onItemClick(View view, Collaber collaber, int position) {
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new CollaberItemHolder(LayoutInflater.from(context).inflate(R.layout.contact_item_v2, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull final Collaber collaber, final int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        ((CollaberItemHolder) holder).bindCollaber(collaber, divider);
        // A new listener on each bind replaces the one a recycled row held, so a tap reports this
        // bind's collaborator and position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v, collaber, position);
            }
        });
    }
}
