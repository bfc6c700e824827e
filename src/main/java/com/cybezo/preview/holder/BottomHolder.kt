/*
 * Base class for the bottom-bar holders tied to an activity. Subclasses inflate their layout, then
 * bindViews stores the current item that getCurrentItem returns, and isAllowed controls how the
 * holder dims its views.
 */
package com.cybezo.preview.holder

import android.view.View
import android.view.ViewGroup
import com.cybezo.base.framework.BaseActivity
import com.cybezo.difflist.ItemClickListener
import com.cybezo.model.item.BaseItem

internal abstract class BottomHolder(protected val activity: BaseActivity) {
    var itemClickListener: ItemClickListener<String>? = null
    protected var item: BaseItem? = null
        private set
    var isAllowed: Boolean = false
    open fun inflateLayout(container: ViewGroup) {}
    fun applyAlpha(view: View, enable: Boolean) {
        // Disabled views stay visible and clickable, dimmed to 30% opacity.
        view.alpha = if (enable) 1f else 0.3f
    }

    open fun bindViews(item: BaseItem?) {
        this.item = item
    }

    fun closeActivity() {
        activity.finish()
    }

    fun getCurrentItem(): BaseItem? {
        return item
    }
}
