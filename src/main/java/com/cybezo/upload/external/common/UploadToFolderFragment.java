/*
 * Shows a tab page that inflates the upload-target layout and places a RecentLocationFragment in
 * its recentLocation container, with the "space_department" argument set to true. The location the
 * user picks is read back later by finding that child fragment through its container id.
 */
package com.cybezo.upload.external.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.tab.TabPageInterface;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.zjut.R;

public class UploadToFolderFragment extends BaseFragment implements TabPageInterface {

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.upload_to_target, null);
        RecentLocationFragment recentLocationFragment = new RecentLocationFragment();
        Bundle data= new Bundle();
        data.putBoolean("space_department",true);
        recentLocationFragment.setArguments(data);
        // commit() is asynchronous, so the child may not be attached yet right after this returns;
        // getSelectedLocation looks it up by container id rather than keeping a reference.
        getSupportFragmentManager().beginTransaction().add(R.id.recentLocation,recentLocationFragment).commit();
        return contentView;
    }

    @Override
    protected String getPageName() {
        return UploadToFolderFragment.class.toString();
    }


    public SpaceLocation getSelectedLocation(){
       RecentLocationFragment locationFragment = (RecentLocationFragment) getSupportFragmentManager().findFragmentById(R.id.recentLocation);
        if(locationFragment!=null){
            return locationFragment.getSelectedLocation();
        }
        // Returns null when no fragment occupies the container, for example before the add
        // transaction has run.
        return null;
    }

    @Override
    public CharSequence getTabTitle() {
        return getString(R.string.update_new_file);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
}
