/*
 * Binds the done button and the selected-count label of a bottom selection bar and exposes setters
 * for their text, color, listeners and enabled state. ViewBinder fills the annotated fields in the
 * constructor, and each setter that touches one of these views directly checks it for null first,
 * so a layout missing either view still works.
 */
package com.cybezo.comments.holder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cybezo.base.baseutils.SpannableHelper;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.folderlist.holder.BaseItemHolder;
import com.cybezo.zjut.R;

public class BottomSelectedHolder extends BaseItemHolder {
    private Context context;

    public BottomSelectedHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        // Binding runs after context is stored; the annotated fields below are filled here instead
        // of in their declarations.
        ViewBinder.bind(this, itemView);
    }

    @ViewBind(id = R.id.done)
    private TextView done;
    @ViewBind(id = R.id.tv_selected_count)
    private TextView tv_selected_count;

    public void setDoneClickListener(View.OnClickListener clickListener) {
        if (done != null)
            done.setOnClickListener(clickListener);
    }

    public void setDoneText(String text) {
        if (done != null)
            done.setText(text);
    }

    /**
     * An empty or null feature shows the count alone. Otherwise count and feature are joined and
     * only the feature is tinted color_4: count "3" with feature " files" shows "3 files" with "
     * files" colored.
     */
    public void setSelectedCountText(String count, String feature) {
        if (tv_selected_count != null) {
            if (TextUtils.isEmpty(feature)) {
                setSelectedCountOnly(count);
            } else {
                SpannableHelper.setTextWithColoredPart(tv_selected_count, count + feature, feature, ContextCompat.getColor(context, R.color.color_4));
            }
        }
    }

    public void setDoneEnabled(boolean enabled) {
        setViewsEnabled(enabled, done);
    }

    public void setSelectedCountColor(int color) {
        if (tv_selected_count != null)
            tv_selected_count.setTextColor(color);
    }

    public void setSelectedCountClickListener(View.OnClickListener clickListener) {
        if (tv_selected_count != null)
            tv_selected_count.setOnClickListener(clickListener);
    }


    public void setSelectedCountOnly(String text) {
        if (tv_selected_count != null) tv_selected_count.setText(text);
    }

    /**
     * Toggles the whole bar and swaps the count color between the enable and disable colors; the
     * done button's own enabled state is left as it was.
     */
    public void setEnabledState(boolean enable) {
        itemView.setEnabled(enable);
        setSelectedCountColor(enable ? context.getResources().getColor(R.color.contact_bottom_select_textinfo_color_enable) :
                context.getResources().getColor(R.color.contact_bottom_select_textinfo_color_disable));
    }

    /**
     * GONE rather than INVISIBLE, so a hidden bar takes no layout space.
     */
    public void setVisible(boolean visible) {
        itemView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
