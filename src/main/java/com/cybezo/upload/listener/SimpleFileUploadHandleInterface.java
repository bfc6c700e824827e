package com.cybezo.upload.listener;

import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.UploadFileBeen;

import java.util.ArrayList;

/**
 * What a page does with the outcomes of its FileUploadPresenter; each does nothing unless the page
 * overrides it.
 */
public class SimpleFileUploadHandleInterface {
    protected final BasePageInterface page;

    public SimpleFileUploadHandleInterface(BasePageInterface page) {
        this.page = page;
    }

    /**
     * The files picked on the device.
     */
    public void onFilesSelected(ArrayList<UploadFileBeen> files) {
    }

    /**
     * One local file to upload, at this path.
     */
    public void onFileSelected(String path) {
    }

    /**
     * The photo just taken, at this path; by default it is one file to upload.
     */
    public void onPhotoTaken(String path) {
        onFileSelected(path);
    }

    public void onLocationSelected(SpaceLocation location) {
    }

    public void gotoLocation(SpaceLocation location) {
    }
}
