/*
 * Base for rows of finished transfers. The constructor finds the icon, name and description views
 * once, and subclasses reach them only through the protected getters to fill them in. As with the
 * in-progress rows, the owner must call setDividerDrawable before the divider decoration reads it,
 * because the lateinit field has no value until then.
 */
package com.cybezo.transfer.holder

import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cybezo.difflist.ListDividerItemDecoration.DividerOperateInterface
import com.cybezo.zjut.R

abstract class TransferSucceedRecordHolder(view: View) : RecyclerView.ViewHolder(view), DividerOperateInterface {
    private lateinit var dividerDrawable: Drawable
    private val iconView: ImageView
    private val nameView: TextView
    private val descView: TextView

    init {
        this.iconView = view.findViewById<View>(R.id.iv_item) as ImageView
        this.nameView = view.findViewById<View>(R.id.tv_name) as TextView
        this.descView = view.findViewById<View>(R.id.tv_desc) as TextView
    }

    override fun getDividerDrawable(position: Int): Drawable {
        return dividerDrawable
    }

    fun setDividerDrawable(dividerDrawable: Drawable) {
        this.dividerDrawable = dividerDrawable
    }

    protected fun getNameView(): TextView {
        return nameView
    }

    protected fun getDescView(): TextView {
        return descView
    }

    protected fun getIconView(): ImageView {
        return iconView
    }

}
