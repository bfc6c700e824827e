/*
 * Builds a two-button bottom bar. inflateLayout must run before bindViews, because bindViews dims
 * and wires the views that inflation binds. Each click passes the button's label string and a
 * position, 0 or 1, to itemClickListener.
 */
package com.cybezo.preview.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cybezo.base.framework.BaseActivity
import com.cybezo.ext.annotations.ViewBind
import com.cybezo.ext.annotations.ViewBinder
import com.cybezo.model.item.BaseItem
import com.cybezo.zjut.R

internal class ZipBottomHolder(activity: BaseActivity): BottomHolder(activity) {

    @ViewBind(id = R.id.unzip_all)
    lateinit var unzipAll: View
    @ViewBind(id = R.id.more)
    lateinit var more: View

    override fun inflateLayout(container: ViewGroup) {
        super.inflateLayout(container)
        LayoutInflater.from(activity).inflate(R.layout.zip_viewer_menu_bottom, container, true)
        // Binding runs after inflation because the annotated views exist in the container only
        // once the layout is attached.
        ViewBinder.bind(this, container)
    }

    override fun bindViews(item: BaseItem?) {
        super.bindViews(item)
        applyAlpha(unzipAll, isAllowed)
        unzipAll.setOnClickListener {
            val listener = itemClickListener
            // isAllowed is read at click time, so a later change takes effect on the next click,
            // but the alpha set above stays until bindViews runs again.
            if (isAllowed && listener != null) {
                listener.onItemClick(it, activity.getString(R.string.unzip_all), 0)
            }
        }
        more.setOnClickListener {
            val listener = itemClickListener
            if (listener != null) listener.onItemClick(it, activity.getString(R.string.more), 1)

        }
    }
}
