/*
 * Shows a footer line by setting its text on the inflated root view.
 */
package com.cybezo.folderlist.adapters.element;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.zjut.R;

import java.util.List;

/**
 * Shows a FooterElement.
 */
public class FooterElementDelegate extends ListAdapterDelegate<FooterElement> {
    private final Context context;

    public FooterElementDelegate(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The footer layout's root must be a TextView, because the bind casts itemView to one.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.footer_element_item, parent, false)) {
        };
    }

    /**
     * Binds only the text; a null text leaves the line empty.
     */
    @Override
    protected void onBindViewHolder(@NonNull FooterElement element, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        ((TextView) holder.itemView).setText(element.text);
    }
}
