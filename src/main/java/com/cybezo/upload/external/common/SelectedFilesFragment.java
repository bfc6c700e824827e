/*
 * Lists the files to upload, each with a type icon and an editable name, and writes every edit
 * straight into its file object, so the list from getFiles carries the new names. That list is
 * read once from the arguments and then shared by the adapter and any caller. The optional rename
 * listener is told after each edit, with the file that changed.
 */
package com.cybezo.upload.external.common;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.cybezo.base.baseutils.FileIconUtils;
import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.item.FileItem;
import com.cybezo.zjut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The files about to be uploaded (argument "selectedFiles"), each under a name the user may change.
 */
public class SelectedFilesFragment extends BaseFragment {
    private ArrayList<UploadFileBeen> files;
    private OnFileBeenRenameListener renameListener;

    /**
     * Read on the first call and cached, so later calls return the very list the adapter shows;
     * without arguments or without the key it is a new empty list, never null.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<UploadFileBeen> getFiles() {
        if (files == null) {
            Bundle arguments = getArguments();
            files = arguments == null ? null : (ArrayList<UploadFileBeen>) arguments.getSerializable("selectedFiles");
            if (files == null) {
                files = new ArrayList<>();
            }
        }
        return files;
    }

    /**
     * Returns this, so a caller can create the fragment, set its arguments and hand it on in one
     * expression.
     */
    public Fragment withArguments(Bundle arguments) {
        setArguments(arguments);
        return this;
    }

    public void setRenameListener(OnFileBeenRenameListener renameListener) {
        this.renameListener = renameListener;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        // The layout's root view is itself the RecyclerView.
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.selected_upload_files, null);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        ListDelegationAdapter<UploadFileBeen> adapter = new ListDelegationAdapter<>();
        adapter.addDelegate(new FileDelegate(getContext()));
        adapter.setItems(getFiles());
        list.setAdapter(adapter);
        return list;
    }

    /**
     * Creates a FileHolder for each row and binds it to that row's file.
     */
    class FileDelegate extends ListAdapterDelegate<UploadFileBeen> {
        private final Context context;

        FileDelegate(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            return new FileHolder(LayoutInflater.from(context).inflate(R.layout.selected_upload_file_item, parent, false));
        }

        @Override
        protected void onBindViewHolder(@NonNull UploadFileBeen item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
            ((FileHolder) holder).bind(item);
        }
    }

    /**
     * The holder watches its own name field, registered once in the constructor, so a recycled
     * holder keeps a single watcher and its edits go to whichever file it was last bound to.
     */
    class FileHolder extends RecyclerView.ViewHolder implements TextWatcher {
        private final ImageView iconView;
        private final EditText nameView;
        private UploadFileBeen file;

        FileHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.file_icon);
            nameView = (EditText) view.findViewById(R.id.file_name);
            nameView.addTextChangedListener(this);
        }

        void bind(UploadFileBeen file) {
            // The file is cleared before setText, because setText fires afterTextChanged;
            // otherwise the previously bound file would be renamed to this file's name and the
            // listener told.
            this.file = null;
            // Only the name is filled in, so the icon is chosen from the file name alone.
            FileItem item = new FileItem();
            item.name = file.getName();
            iconView.setImageResource(ImageLoaderHelper.getFileIconRes(FileIconUtils.getFileType(item)));
            nameView.setText(file.getName());
            this.file = file;
        }

        @Override
        public void afterTextChanged(Editable text) {
            if (file != null) {
                // Surrounding spaces are trimmed from the stored name but stay in the field; an
                // emptied field stores an empty name.
                file.setName(text.toString().trim());
                if (renameListener != null) {
                    renameListener.onFileRenamed(file);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
