package com.cybezo.router;

import android.os.Bundle;

import com.cybezo.base.framework.BaseActivity;

/**
 * The launcher: RouterFilterPresenter routes its intent (sign-in, shortcuts, messages, links,
 * shared files, or the main screen). It closes once routed, unless it waits for shared files to be
 * checked, which closes it when done.
 */
public class RouterActivity extends BaseActivity {
    /**
     * Set by CheckExternalUploadCallback while shared files are checked.
     */
    boolean uploadCheckRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean routed = new RouterFilterPresenter(this).routeIntent();
        if (routed || !uploadCheckRunning) {
            finish();
        }
    }
}
