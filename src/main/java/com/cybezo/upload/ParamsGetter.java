package com.cybezo.upload;

import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.UploadFileBeen;

import java.util.ArrayList;

/**
 * Reads the parameters of an upload screen.
 */
public class ParamsGetter {

    public interface ParamsListener {
        /**
         * Each parameter is null when the screen was not given it.
         */
        void onGetParams(SpaceLocation target, ArrayList<UploadFileBeen> fileBeens, UploadType type);
    }
}
