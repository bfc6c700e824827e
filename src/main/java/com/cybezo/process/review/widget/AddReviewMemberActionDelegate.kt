/*
 * Inflates the add_review_member_action layout for the cell that ends AddReviewerAdapter's rows.
 * Binding leaves the view as inflated whatever the item, so every add cell looks the same.
 */
package com.cybezo.process.review.widget

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.cybezo.base.common.MenuItemBean
import com.cybezo.difflist.ListAdapterDelegate
import com.cybezo.zjut.R

/**
 * The cell that adds a review step.
 */
class AddReviewMemberActionDelegate(private val context: Context) : ListAdapterDelegate<MenuItemBean>() {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.add_review_member_action, parent, false)) {}

    /**
     * Nothing varies between add cells, so there is nothing to set here.
     */
    override fun onBindViewHolder(item: MenuItemBean, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
    }
}
