package com.cybezo.process.review.view;

import com.cybezo.model.Comment;
import com.cybezo.model.DataTypes;
import com.cybezo.model.process.review.ReviewProcess;

import java.util.List;

/**
 * A review's details, with its feeds (a page at a time) and comments.
 */
public interface IReviewInfoView {
    void onReviewInfoLoaded(ReviewProcess review);

    void onReviewFeedsLoaded(DataTypes.ReviewInfoFeeds feeds);

    void onReviewCommentsLoaded(List<Comment> comments);
}
