/*
 * Shows a FolderItem row with FileInfoHolder, hiding its more button and check box. A tap opens
 * the folder through FragmentRedirector, with the owning fragment passed along. The context
 * supplied at construction inflates the rows.
 */
package com.cybezo.department.space;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.FragmentRedirector;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.folderlist.holder.FileInfoHolder;
import com.cybezo.model.item.FolderItem;
import com.cybezo.zjut.R;

import java.util.List;

/**
 * A folder at the root of the department space, for rows the file delegate leaves to it: a tap
 * opens the folder.
 */
class DepartmentFolderDelegate extends ListAdapterDelegate<FolderItem> {
    final DepartmentSpaceFolderListFragment fragment;
    private final Context context;

    DepartmentFolderDelegate(DepartmentSpaceFolderListFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        return new FileInfoHolder(context, LayoutInflater.from(context).inflate(R.layout.file_item, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull final FolderItem item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        FileInfoHolder fileInfoHolder = (FileInfoHolder) holder;
        fileInfoHolder.bindItem(item);
        fileInfoHolder.setMoreVisible(false);
        fileInfoHolder.setCheckBoxVisible(false);
        // ListAdapterDelegate.bind installs any setOnItemClickListener listener before calling
        // this method, so this listener replaces that one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentRedirector.openFolder(fragment, item, null);
            }
        });
    }
}
