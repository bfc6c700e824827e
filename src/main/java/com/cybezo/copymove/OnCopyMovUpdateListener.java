package com.cybezo.copymove;

import com.cybezo.folderselect.SpaceLocation;

/**
 * Told how the copy, move and transfer requests of ItemCopyMoveEventProcessor end: the target
 * location with the typed ids of the items there, a request for review, or the error.
 */
public interface OnCopyMovUpdateListener {
    void onCopySuccess(SpaceLocation location, String[] itemTypeIds);

    void onCopyError(Exception e);

    void onCopyCommitted(boolean requireReview);

    void onMoveSuccess(SpaceLocation location, String[] itemTypeIds);

    void onMoveError(Exception e);

    void onMoveCommitted(boolean requireReview);

    void onFolderLoadError(Exception e);

    void onItemLoadError(Exception e);
}
