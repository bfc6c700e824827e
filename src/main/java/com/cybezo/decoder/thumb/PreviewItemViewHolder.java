/*
 * Holds a thumbnail cell's image and progress views and sends a tap on the cell, with its adapter
 * position, to the listener given at creation.
 */
package com.cybezo.decoder.thumb;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.cybezo.zjut.R;

/**
 * A cell of a thumbnail panel (layout preview_image_pager_item_layout).
 */
public class PreviewItemViewHolder extends RecyclerView.ViewHolder {
    public final ImageView image;
    public final View progressBar;

    public PreviewItemViewHolder(View itemView, final OnItemClickListener listener) {
        super(itemView);
        image = (ImageView) itemView.findViewById(R.id.thumb_image);
        progressBar = itemView.findViewById(R.id.thumb_progress);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null, and a holder no longer in the adapter reports
                // NO_POSITION; in either case the tap is dropped.
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(getAdapterPosition());
                }
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
