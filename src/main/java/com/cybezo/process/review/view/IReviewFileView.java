package com.cybezo.process.review.view;

import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.process.review.ReviewFileItem;

import java.util.List;

/**
 * The files of a review: their list, the versions a file was submitted in, the files' current
 * versions, and the original file to open.
 */
public interface IReviewFileView {
    void onReviewFilesLoaded(List<ReviewFileItem> files);

    void onFileHistoryLoaded(long fileId, List<DataTypes.FileVersion> versions);

    /**
     * The current version of each file asked for.
     */
    void onCurrentVersionsLoaded(List<DataTypes.FileVersion> versions);

    /**
     * The item now shows its file's current version.
     */
    void onFileVersionUpdated(ReviewFileItem item);

    void openOriginFile(FileItem file);
}
