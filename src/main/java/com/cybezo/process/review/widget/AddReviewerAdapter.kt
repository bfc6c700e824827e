package com.cybezo.process.review.widget

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.cybezo.base.common.MenuItemBean
import com.cybezo.difflist.AdapterDelegate
import com.cybezo.folderlist.adapters.element.CommonElement
import com.cybezo.model.process.review.ReviewNodeDefinition
import com.cybezo.model.user.User

/**
 * The steps of a review as chips: each step's reviewers, an arrow to the next step, and at the
 * end the cell that adds a step while more may be added.
 */
class AddReviewerAdapter(nodes: ArrayList<ReviewNodeDefinition>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val delegates = ArrayList<AdapterDelegate>()
    private val nodes = ArrayList(nodes)
    private val rows = ArrayList<Any>()
    private val arrow = CommonElement("", -1, false, false)
    private val addCell = MenuItemBean(MenuItemBean.MenuType.normal)
    private var addable = true

    constructor() : this(ArrayList())

    init {
        buildRows()
    }

    fun addDelegate(delegate: AdapterDelegate) {
        delegates.add(delegate)
    }

    /**
     * The reviewers of all steps, in step order.
     */
    fun getItems(): List<User> = nodes.flatMap { it.reviewers }

    fun getReviewNodeDefinitions(): ArrayList<ReviewNodeDefinition> = nodes

    /**
     * One more step: type 2 with one reviewer, 3 with several, any of whom passes the step.
     */
    fun addReviewers(users: ArrayList<User>, type: Int) {
        val node = ReviewNodeDefinition()
        node.reviewers = ArrayList(users)
        node.type = type
        nodes.add(node)
        buildRows()
        notifyDataSetChanged()
    }

    fun setAddable(addable: Boolean) {
        this.addable = addable
        buildRows()
        notifyDataSetChanged()
    }

    private fun buildRows() {
        rows.clear()
        nodes.forEachIndexed { index, node ->
            rows.addAll(node.reviewers)
            if (index < nodes.size - 1 || addable) rows.add(arrow)
        }
        if (addable) rows.add(addCell)
    }

    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int = delegates.indexOfFirst { it.isForViewType(rows[position]) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = delegates[viewType].onCreateViewHolder(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegates[holder.itemViewType].bind(rows[position], position, holder, emptyList())
    }
}
