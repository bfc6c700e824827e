/*
 * Lays out a horizontal row of text chips, rebuilt from scratch on each setLabels call. The
 * two-argument form draws every chip in the subtitle colour. The three-argument form uses either
 * the highlight colour or the subtitle colour for all chips in that call.
 */
package com.cybezo.folderlist.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.base.baseutils.SpannableHelper;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.model.Tag;
import com.cybezo.zjut.R;

import java.util.List;

/**
 * The labels of a file in a row, one chip each; highlighted labels (those a search found) are
 * drawn in the highlight colour.
 */
public class ClipLabels extends LinearLayout {

    public ClipLabels(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setLabels(Context context, List<Tag> tags) {
        setLabels(context, tags, false);
    }

    public void setLabels(Context context, List<Tag> tags, boolean highlighted) {
        // Clearing first makes each call replace the earlier chips instead of adding to them.
        removeAllViews();
        // The 4dp value serves as the side padding inside each chip and as the gap after it.
        int padding = SystemHelper.dipToPx(context, 4);
        for (Tag tag : tags) {
            TextView chip = new TextView(context);
            chip.setText(tag.name);
            chip.setTextSize(11);
            chip.setSingleLine(true);
            chip.setPadding(padding, 0, padding, 0);
            chip.setBackgroundResource(R.drawable.label_background);
            chip.setTextColor(highlighted ? SpannableHelper.DEFAULT_HIGHLIGHT : getResources().getColor(R.color.apapter_item_subtitle));
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.rightMargin = padding;
            addView(chip, params);
        }
    }
}
