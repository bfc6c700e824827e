package com.cybezo.process.review.view;

import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;

/**
 * A list of reviews of one kind, loaded a page at a time.
 */
public interface IReviewListView {
    /**
     * One page of reviews of the kind reviewType, the page after pagingItem (id 0: the first).
     */
    void onReviewsLoaded(int reviewType, BaseItem pagingItem, DataTypes.ReviewListResponse response);
}
