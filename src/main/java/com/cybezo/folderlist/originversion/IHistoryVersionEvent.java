package com.cybezo.folderlist.originversion;

import com.cybezo.model.DataTypes.FileVersion;

import java.util.List;

/**
 * Hears the earlier versions of a file, and which one the user picked: its number (1 for the
 * first) and id.
 */
public interface IHistoryVersionEvent {
    void onVersionsLoaded(List<FileVersion> versions);

    void onVersionSelected(String versionNumber, long versionId);
}
