/*
 * Holds the views shared by every transfer row in a RecyclerView. The constructor looks up the
 * name, state text, state icon, progress ring, close button and state area once. It also resolves
 * the colors and the caution icon that subclasses use when they bind a record. Subclasses decide
 * clickability and what each view shows, while the owner attaches the close and state click
 * listeners and the divider drawable. The divider drawable must be set before the divider
 * decoration asks for it.
 */
package com.cybezo.transfer.holder

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cybezo.difflist.ListDividerItemDecoration.DividerOperateInterface
import com.cybezo.widget.view.DonutProgress
import com.cybezo.zjut.R

abstract class BaseTransportHolder(protected val context: Context, view: View) : RecyclerView.ViewHolder(view), DividerOperateInterface {
    private val rootView: View = view
    private val stateLayout: View
    protected val progressView: DonutProgress
    protected val stateIcon: ImageView
    protected val nameView: TextView
    protected val stateText: TextView
    private val closeView: ImageView
    protected val textColor: Int
    protected val failColor: Int
    protected val readyColor: Int
    protected val waitingColor: Int
    protected val cautionIcon: Drawable
    /**
     * Set through setDividerDrawable; reading it through getDividerDrawable before that throws,
     * since a lateinit property has no default value.
     */
    private lateinit var dividerDrawable: Drawable

    init {
        // The layout must contain all six ids with these view types, otherwise construction fails
        // with a null or cast exception.
        this.stateLayout = view.findViewById<View>(R.id.fl_state)!!
        this.progressView = view.findViewById<View>(R.id.pb_progress) as DonutProgress
        this.stateIcon = view.findViewById<View>(R.id.iv_state) as ImageView
        this.nameView = view.findViewById<View>(R.id.tv_name) as TextView
        this.stateText = view.findViewById<View>(R.id.tv_state) as TextView
        this.closeView = view.findViewById<View>(R.id.iv_close) as ImageView
        this.textColor = ContextCompat.getColor(context, R.color.color_4)
        this.failColor = ContextCompat.getColor(context, R.color.color_10)
        this.readyColor = ContextCompat.getColor(context, R.color.color_9)
        this.waitingColor = Color.parseColor("#b2b7ca")
        // There is one drawable instance per holder, reused by every failed bind; from API 21 the
        // theme-taking overload is called with no theme.
        this.cautionIcon = (if (Build.VERSION.SDK_INT >= 21) context.resources.getDrawable(R.drawable.ic_vector_caution, null) else context.resources.getDrawable(R.drawable.ic_vector_caution))!!
    }

    override fun getDividerDrawable(position: Int): Drawable {
        return dividerDrawable
    }

    fun setDividerDrawable(dividerDrawable: Drawable) {
        this.dividerDrawable = dividerDrawable
    }

    fun setCloseClickListener(listener: View.OnClickListener) {
        closeView.setOnClickListener(listener)
    }

    /**
     * Subclasses pass true only for failed records.
     */
    protected fun setRootClickable(clickable: Boolean) {
        rootView.isClickable = clickable
    }

    fun setStateClickListener(listener: View.OnClickListener) {
        stateLayout.setOnClickListener(listener)
    }
}
