/*
 * Shows recently used cloud files, keeps one as the selection, and lets the user pick another
 * through a file-select screen. A picked file is recorded in the upload history, moved to the top
 * of the list and selected. The fragment also serves as a tab page titled by getTabTitle, and the
 * caller reads the choice with getSelectedFile.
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
import com.cybezo.base.tab.TabPageInterface;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.folderselect.file.ExtersionFileItemDelegate;
import com.cybezo.folderselect.file.FileSelectActivity;
import com.cybezo.model.item.FileItem;
import com.cybezo.upload.external.processor.ExtersionHistoryProcessor;
import com.cybezo.zjut.R;

import java.util.ArrayList;

/**
 * Chooses the cloud file the upload becomes a new version of: one of the recent ones, or another
 * picked in the cloud (which joins the recent ones).
 */
public class UploadNewVersioFragment extends BaseFragment implements TabPageInterface {
    /**
     * The request code that onActivityResult checks to know the file picker answered.
     */
    private static final int REQUEST_SELECT_FILE = 7102;
    /**
     * The most recent files read from the history.
     */
    private static final int RECENT_COUNT = 6;
    private final ListDelegationAdapter<FileItem> adapter = new ListDelegationAdapter<>();
    private ExtersionFileItemDelegate delegate;
    private FileItem selectedFile;

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upload_new_version, null);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.recent_file_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        delegate = new ExtersionFileItemDelegate(getContext());
        delegate.setOnItemClickListener(new ItemClickListener<FileItem>() {
            @Override
            public void onItemClick(View v, FileItem file, int position) {
                select(file);
            }
        });
        adapter.addDelegate(delegate);
        adapter.setItems(ExtersionHistoryProcessor.getRecentFiles(getContext(), RECENT_COUNT));
        list.setAdapter(adapter);
        view.findViewById(R.id.choose_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getContext(), FileSelectActivity.class), REQUEST_SELECT_FILE);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_FILE && resultCode == Activity.RESULT_OK && data != null) {
            // Only the first picked file is used; a null or empty pick changes nothing.
            ArrayList<FileItem> files = FileSelectActivity.getSelectedItems(data.getExtras());
            if (files != null && !files.isEmpty()) {
                FileItem file = files.get(0);
                new ExtersionHistoryProcessor(getContext()).addRecentFile(getContext(), file);
                // Removing before inserting keeps a file that equals one already listed from
                // showing twice; it then goes first.
                adapter.getItems().remove(file);
                adapter.getItems().add(0, file);
                select(file);
            }
        }
    }

    /**
     * The delegate marks the selection by item id, so the row with that id is highlighted and
     * every row is redrawn; the file must not be null, since its id is read.
     */
    private void select(FileItem file) {
        selectedFile = file;
        delegate.setSelectedItemId(file.getItemId());
        adapter.notifyDataSetChanged();
    }

    /**
     * Null until the user chose one.
     */
    public FileItem getSelectedFile() {
        return selectedFile;
    }

    @Override
    public CharSequence getTabTitle() {
        return getString(R.string.update_new_version);
    }
}
