package com.cybezo.folderlist.adapters;

import android.content.Context;

import com.cybezo.base.framework.EmptyableListDelegationAdapter;
import com.cybezo.folderlist.adapters.element.SearchElement;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.transfer.NewUploadRecord;
import com.cybezo.zjut.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rows of a folder list: the search row (when the list shows one), then the folder's upload
 * records, then its files and folders. setItems sets the files and folders, setUploadRecords the
 * records; the list counts as empty with neither.
 */
public class FileListAdapterNew extends EmptyableListDelegationAdapter<Serializable> {
    private final SearchElement searchElement;
    private List<NewUploadRecord> uploadRecords = new ArrayList<>();

    public FileListAdapterNew(Context context, boolean searchVisible) {
        searchElement = searchVisible ? new SearchElement(context.getString(R.string.search_files), R.drawable.vc_sort) : null;
        super.setItems(rows(Collections.<BaseItem>emptyList()), false);
    }

    /**
     * The files and folders, behind the search row and the upload records.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void setItems(List items, boolean notify) {
        super.setItems(rows(items == null ? Collections.<BaseItem>emptyList() : items), notify);
    }

    public void setUploadRecords(List<NewUploadRecord> records) {
        uploadRecords = new ArrayList<>(records);
        super.setItems(rows(getFileItems()), true);
    }

    /**
     * Redraws the row of this record with its new state.
     */
    public void updateUploadRecord(NewUploadRecord record) {
        int index = getItems().indexOf(record);
        if (index >= 0) {
            getItems().set(index, record);
            notifyItemChanged(index);
        }
    }

    /**
     * A finished upload: its record's row gives way to the uploaded file, first among the files.
     */
    public void replaceUploadRecord(FileItem fileItem, NewUploadRecord record) {
        uploadRecords.remove(record);
        List<BaseItem> files = getFileItems();
        files.remove(fileItem);
        files.add(0, fileItem);
        super.setItems(rows(files), true);
    }

    @Override
    public boolean isEmpty() {
        return getItems().size() == (searchElement == null ? 0 : 1);
    }

    private List<BaseItem> getFileItems() {
        List<BaseItem> files = new ArrayList<>();
        for (Serializable item : getItems()) {
            if (item instanceof BaseItem) {
                files.add((BaseItem) item);
            }
        }
        return files;
    }

    private List<Serializable> rows(List<? extends BaseItem> files) {
        List<Serializable> rows = new ArrayList<>();
        if (searchElement != null) {
            rows.add(searchElement);
        }
        rows.addAll(uploadRecords);
        rows.addAll(files);
        return rows;
    }
}
