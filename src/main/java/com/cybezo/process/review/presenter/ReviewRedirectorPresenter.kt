package com.cybezo.process.review.presenter

import android.app.Activity
import android.content.Intent
import com.cybezo.model.item.BaseItem
import com.cybezo.model.item.FileItem
import com.cybezo.process.review.ReviewListActivity
import com.cybezo.process.review.ReviewSubmitActivity

/**
 * Where the item menus' review rows lead: sending files to review, and the reviews the user
 * submitted.
 */
class ReviewRedirectorPresenter {

    fun sendReview(activity: Activity, files: ArrayList<FileItem>) {
        activity.startActivity(Intent(activity, ReviewSubmitActivity::class.java).putExtra("files", files))
    }

    fun manageReview(activity: Activity, item: BaseItem) {
        activity.startActivity(Intent(activity, ReviewListActivity::class.java).putExtra("review_type", 1))
    }
}
