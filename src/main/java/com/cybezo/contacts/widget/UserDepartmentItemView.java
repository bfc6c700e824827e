/*
 * Draws one department line as a styled glyph followed by a space and the name. setIconFont loads
 * the font and glyph, and setDepartment builds the text from them. A font set after setDepartment
 * only shows on the next setDepartment call.
 */
package com.cybezo.contacts.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.cybezo.model.department.Department;

/**
 * One department of a person, shown as an icon glyph (drawn in an icon font from the assets)
 * before the department's name.
 */
public class UserDepartmentItemView extends AppCompatTextView {
    private Typeface iconTypeface;
    private String iconGlyph = "";

    public UserDepartmentItemView(Context context) {
        super(context);
    }

    /**
     * The typeface is loaded from the assets on each call, so calling this once per view and
     * reusing it avoids repeat loads.
     */
    public void setIconFont(String assetPath, String glyph) {
        iconTypeface = Typeface.createFromAsset(getContext().getAssets(), assetPath);
        iconGlyph = glyph;
    }

    public void setDepartment(Department department) {
        SpannableStringBuilder text = new SpannableStringBuilder(iconGlyph);
        if (iconTypeface != null) {
            // The span covers only the glyph, so the name keeps the view's own font. With no font
            // set, the glyph stays unstyled.
            text.setSpan(new IconSpan(iconTypeface), 0, iconGlyph.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        text.append(' ').append(department.getName());
        setText(text);
    }

    /**
     * The typeface is set for measuring as well as drawing, so line width and height are computed
     * with the icon font and the glyph is not clipped.
     */
    private static class IconSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        IconSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setTypeface(typeface);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(typeface);
        }
    }
}
