/*
 * Hosts a FolderBrowserStackFragment in a plain container and plays the exit animation after
 * finishing. On first creation it reads the space location and review id from the intent, builds
 * the fragment's arguments and commits the fragment. On recreation it restores only the location
 * from saved state.
 */
package com.cybezo.folderlist.browser;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.zjut.R;

/**
 * Hosts a FolderBrowserStackFragment without go-to. Review arguments are used when the intent
 * carries a positive review_id; an intent that names the folder's default tab
 * ("folder_detail_default_type") opens a folder the user has access to.
 */
public class NoPermissionFolderBrowserActivity extends BaseActivity {

    private SpaceLocation location;
    /**
     * Intents without a review id read as -1, and anything not above 0 takes the non-review
     * arguments.
     */
    private long reviewId = -1;

    @Override
    protected String getPageName() {
        return NoPermissionFolderBrowserActivity.class.getSimpleName();
    }

    @Override
    public void finish() {
        super.finish();
        CybezoAnimationUtils.overrideExitAnimation(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // On recreation the fragment manager restores the committed fragment itself, so a new one
        // is only added when there is no saved state.
        if (savedInstanceState == null) {
            location = (SpaceLocation) getIntent().getSerializableExtra("spaceLocation");
            reviewId = getIntent().getLongExtra("review_id", -1);
            Fragment fragment = new FolderBrowserStackFragment();
            Bundle arguments = reviewId > 0 ? FolderBrowserStackFragment.buildReviewArguments(location, reviewId) :
                    FolderBrowserStackFragment.buildArguments(location, false, getIntent().hasExtra("folder_detail_default_type"),
                            getIntent().getStringExtra("folder_detail_default_type"));
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment).commit();
        } else {
            location = (SpaceLocation) savedInstanceState.getSerializable("spaceLocation");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the location so the else branch in onCreate can restore it.
        outState.putSerializable("spaceLocation", location);
    }
}
