/*
 * Runs an upload as a loop that fills in whatever is missing. onCreate reads the target location,
 * the file list and the upload type from the intent extras, then calls dispatchUpload.
 * dispatchUpload checks what is still missing and asks the presenter to pick files or a location.
 * The presenter's callbacks store each answer in this activity's fields and call dispatchUpload
 * again, so the upload starts only once both the files and the location are set.
 */
package com.cybezo.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.cybezo.CybezoRedirector;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.upload.listener.SimpleFileUploadHandleInterface;
import com.cybezo.zjut.R;

import java.util.ArrayList;

public class UploadBusinessActivity extends BaseActivity {
    SpaceLocation spaceLocation;
    ArrayList<UploadFileBeen> uploadFiles;
    UploadType uploadType;
    private FileUploadPresenter uploadPresenter;

    @Override
    public String getPageName() {
        return UploadBusinessActivity.class.toString();
    }


    protected void dispatchUpload(SpaceLocation spaceLocation, ArrayList<UploadFileBeen> uploadFiles, UploadType uploadType) {
        if (uploadType == null) {
            throw new NullPointerException("no uploadType set");
        }
        if (uploadFiles == null || uploadFiles.isEmpty()) {
            // With no files yet, the picker's confirm label is "next" when a location must still
            // be chosen afterwards, otherwise "done".
            uploadPresenter.selectFiles(this, spaceLocation == null ? R.string.next : R.string.done,uploadType);
            return;
        }
        if (spaceLocation == null) {
            // The files go to a location picker, and this activity closes right after handing them
            // over.
            FileUploadPresenter.selectLocation(this, this.uploadFiles,uploadType);
            supportFinishAfterTransition();
            return;
        }
        // For both external upload types, the chosen space location is also opened before the
        // upload starts.
        if (uploadType.equals(UploadType.external_single) || uploadType.equals(UploadType.external_multiple)) {
            CybezoRedirector.openSpaceLocation((Context) this, spaceLocation, "");
        }
        uploadPresenter.upload(spaceLocation, uploadFiles);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that the presenter reports as not handled ends this activity.
        if (!uploadPresenter.onActivityResult(requestCode, resultCode, data)) {
            finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uploadPresenter = new FileUploadPresenter(this, new SimpleFileUploadHandleInterface(this) {
            @Override
            public void onLocationSelected(SpaceLocation spaceLocation) {
                UploadBusinessActivity.this.spaceLocation = spaceLocation;
                dispatchUpload(UploadBusinessActivity.this.spaceLocation, uploadFiles, uploadType);
            }

            @Override
            public void onFilesSelected(ArrayList<UploadFileBeen> results) {
                UploadBusinessActivity.this.uploadFiles = results;
                dispatchUpload(UploadBusinessActivity.this.spaceLocation, uploadFiles, uploadType);
            }
        });
        // The listener only stores the three values, and the dispatchUpload call below reads them;
        // it throws if no upload type came in.
        uploadPresenter.parseParams(getIntent().getExtras(), new ParamsGetter.ParamsListener() {
            @Override
            public void onGetParams(SpaceLocation target, ArrayList<UploadFileBeen> fileBeens, UploadType type) {
                spaceLocation = target;
                uploadFiles = fileBeens;
                uploadType = type;
            }
        });
        dispatchUpload(spaceLocation, uploadFiles, uploadType);
    }
}
