/*
 * Follow-list view that adds paged delivery of child entries and stopping the loading indicator.
 */
package com.cybezo.workbench.message.follow;

import com.cybezo.model.DataTypes;
import com.cybezo.workbench.message.view.IChildMessageListView;

public interface IFollowMessageView extends IChildMessageListView {

    void showChildMessages(DataTypes.FollowChildListResponse response, int page);

    void hideLoading();
}
