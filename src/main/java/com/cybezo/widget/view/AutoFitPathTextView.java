/*
 * setPath stores the names and fits them at once if the view already has a width; otherwise fit
 * runs after onSizeChanged, posted so that it runs after the current layout pass rather than
 * inside it. fit tries texts that drop one more leading name each time, until one fits the width
 * inside the padding. It sets the result through setText with fitting raised, so the override
 * keeps the path. Any other setText clears the path, and later size changes then refit nothing.
 */
package com.cybezo.widget.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.AttributeSet;

import java.util.List;

/**
 * Shows a folder path as its names joined by arrows. When the path is wider than the view, the
 * first names give way to an ellipsis, so the names nearest the item stay readable. The arrow is
 * a glyph of a font from the assets. Setting a text directly replaces the path.
 */
public class AutoFitPathTextView extends AppCompatTextView {
    private Typeface arrowTypeface;
    private String arrow = ">";
    private List<String> path;
    /**
     * True only while fit sets its own text.
     */
    private boolean fitting;

    public AutoFitPathTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setArrowFont(String assetPath, String glyph) {
        arrowTypeface = Typeface.createFromAsset(getContext().getAssets(), assetPath);
        arrow = glyph;
    }

    public void setPath(List<String> path) {
        this.path = path;
        if (getWidth() > 0) {
            fit();
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!fitting) {
            path = null;
        }
        super.setText(text, type);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(new Runnable() {
            @Override
            public void run() {
                fit();
            }
        });
    }

    private void fit() {
        if (path == null || path.isEmpty()) {
            return;
        }
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        CharSequence text = null;
        // Example: for the path [A, B, C], if the whole text is too wide, it tries "A > B > C",
        // then "… > B > C", then "… > C". If even the last try is too wide, the loop ends and that
        // try, with only the final name, is shown anyway.
        for (int first = 0; first < path.size(); first++) {
            text = build(first);
            if (Layout.getDesiredWidth(text, getPaint()) <= available) {
                break;
            }
        }
        fitting = true;
        setText(text);
        fitting = false;
    }

    private CharSequence build(int first) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // When first > 0, the ellipsis and one arrow stand for all the dropped names.
        if (first > 0) {
            builder.append("\u2026");
            appendArrow(builder);
        }
        for (int i = first; i < path.size(); i++) {
            if (i > first) {
                appendArrow(builder);
            }
            builder.append(path.get(i));
        }
        return builder;
    }

    private void appendArrow(SpannableStringBuilder builder) {
        // The spaces stay in the view's font; only the arrow gets the span, so it is measured and
        // drawn in the asset font when one is set.
        builder.append(' ');
        int start = builder.length();
        builder.append(arrow);
        if (arrowTypeface != null) {
            builder.setSpan(new TypefaceSpan(arrowTypeface), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        builder.append(' ');
    }

    /**
     * Sets the typeface for both measuring and drawing, so the width that fit measures matches
     * what is drawn.
     */
    private static class TypefaceSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        TypefaceSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(typeface);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setTypeface(typeface);
        }
    }
}
