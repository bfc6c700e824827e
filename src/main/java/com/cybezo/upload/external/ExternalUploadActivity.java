/*
 * Hosts the upload screen's single fragment and hands it the launching intent's extras as its
 * arguments.
 */
package com.cybezo.upload.external;

import android.os.Bundle;

import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.zjut.R;

/**
 * The "Upload to Cybezo" screen: SelectAndUploadFragment, given this screen's extras (the files,
 * and CAN_BACK).
 */
public class ExternalUploadActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_upload);
        // Only on a first creation: after a recreation the fragment manager restores the fragment
        // it already holds, and adding another would stack a second copy in the container.
        if (savedInstanceState == null) {
            SelectAndUploadFragment fragment = new SelectAndUploadFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.external_upload_content, fragment).commit();
        }
    }
}
