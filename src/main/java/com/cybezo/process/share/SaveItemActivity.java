package com.cybezo.process.share;

import android.os.Bundle;

import com.cybezo.copymove.CopyMoveActivity;

/**
 * Saves shared items into a space of the user's own: the copy-move screen offering only the copy
 * into the chosen folder ("item_type_id_list" names the items).
 */
public class SaveItemActivity extends CopyMoveActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("copy_visible", true);
        getIntent().putExtra("move_visible", false);
        super.onCreate(savedInstanceState);
    }
}
