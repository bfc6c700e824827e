/*
 * Fills read-only text fields from the item passed in the intent; nothing is sent or returned.
 */
package com.cybezo.folderlist.item;

import android.os.Bundle;
import android.widget.TextView;

import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.model.item.BaseItem;
import com.cybezo.zjut.R;

/**
 * The properties of a file or folder ("ItemInfo"): name, size, where it lies, owner, when it was
 * made and last changed.
 */
public class ItemPropertyActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.property);
        setContentView(R.layout.activity_item_property);
        // Folders show the folder string instead of a formatted size. A missing owner or time
        // shows as empty text. created_at and modified_at are divided by 1000 before formatting,
        // turning milliseconds into seconds.
        BaseItem item = (BaseItem) getIntent().getSerializableExtra("ItemInfo");
        ((TextView) findViewById(R.id.property_name)).setText(item.name);
        ((TextView) findViewById(R.id.property_size)).setText(item.isFolder() ? getString(R.string.folder) : SystemHelper.formatFileSize(item.size));
        // Each folder in path is appended with a trailing slash, so a path of Docs then Work reads
        // "/Docs/Work/"; a null or empty path shows just "/".
        StringBuilder location = new StringBuilder("/");
        if (item.path != null) {
            for (BaseItem folder : item.path) {
                location.append(folder.name).append("/");
            }
        }
        ((TextView) findViewById(R.id.property_location)).setText(location);
        ((TextView) findViewById(R.id.property_owner)).setText(item.owned_by != null ? item.owned_by.getName() : "");
        ((TextView) findViewById(R.id.property_created)).setText(item.created_at != null ? TimeUtils.formatTime(getResources(), item.created_at / 1000L) : "");
        ((TextView) findViewById(R.id.property_modified)).setText(item.modified_at != null ? TimeUtils.formatTime(getResources(), item.modified_at / 1000L) : "");
    }
}
