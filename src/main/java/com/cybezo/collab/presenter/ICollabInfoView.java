package com.cybezo.collab.presenter;

import com.cybezo.model.DataTypes;

/**
 * The page that shows a collaboration folder loaded by CollabFolderInfoPresenter.
 */
public interface ICollabInfoView {
    void showCollabFolderInfo(DataTypes.CollabFolderItemBundle bundle);

    void showCollabFolderMembers(DataTypes.CollabFolderItemBundle bundle);
}
