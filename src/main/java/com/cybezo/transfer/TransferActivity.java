/*
 * Sets up the transfer screen's two tabs through TabLayoutManager. Each tab is added with a title,
 * a tag and the fragment class it shows. Only after both are added are they committed to the
 * support fragment manager, with the upload tag given as the tab to begin on.
 */
package com.cybezo.transfer;

import android.os.Bundle;

import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.base.tab.TabLayoutManager;
import com.cybezo.transfer.fragment.OfflineFragment;
import com.cybezo.transfer.upload.UploadFragment;
import com.cybezo.widget.tablayout.CustomTabLayout;
import com.cybezo.zjut.R;

/**
 * The transfer list: the uploads tab and the offline (download) tab.
 */
public class TransferActivity extends BaseActionBarActivity {
    /**
     * These tags name the tabs, and TAB_UPLOAD is passed again to commitTabs.
     */
    private static final String TAB_UPLOAD = "upload";
    private static final String TAB_OFFLINE = "offline";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tab_layout);
        TabLayoutManager tabLayoutManager = new TabLayoutManager(this, (CustomTabLayout) findViewById(R.id.tab_layout), R.id.tab_container);
        tabLayoutManager.addTab(getString(R.string.upload_list), TAB_UPLOAD, UploadFragment.class, null);
        tabLayoutManager.addTab(getString(R.string.offline_list), TAB_OFFLINE, OfflineFragment.class, null);
        tabLayoutManager.commitTabs(getSupportFragmentManager(), TAB_UPLOAD);
    }
}
