/*
 * Renders a User as a chip from the add_review_member_user layout. The profile picture is loaded
 * through ImageLoaderHelper by its key and the user id, with a default drawable, and the name is
 * set. The click listener is stored when the adapter sets it and is read only when a tap happens,
 * so a listener set after binding still gets taps.
 */
package com.cybezo.process.review.widget

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper
import com.cybezo.difflist.ItemClickListener
import com.cybezo.difflist.ListAdapterDelegate
import com.cybezo.model.user.User
import com.cybezo.zjut.R

/**
 * A reviewer chip: the picture and the name. A tap on the picture goes to the listener, with the
 * picture as the view.
 */
class AddReviewMemberUserDelegate(private val context: Context) : ListAdapterDelegate<User>() {
    /**
     * Null until the adapter sets one; a tap on the picture then does nothing.
     */
    private var listener: ItemClickListener<User>? = null

    override fun setOnItemClickListener(itemClickListener: ItemClickListener<User>?) {
        listener = itemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.add_review_member_user, parent, false)) {}

    override fun onBindViewHolder(item: User, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        val picture = holder.itemView.findViewById<View>(R.id.simpleDraweeViewHeader) as ImageView
        ImageLoaderHelper.getInstance(context).display(picture, item.profile_pic_key, item.id, R.drawable.default_user_picture, null)
        (holder.itemView.findViewById<View>(R.id.member_name) as TextView).text = item.name
        // The position is read from the holder when the tap happens rather than captured at
        // binding, so it stays right after rows move; it is RecyclerView.NO_POSITION if the row
        // has left the adapter.
        picture.setOnClickListener { view -> listener?.onItemClick(view, item, holder.adapterPosition) }
    }
}
