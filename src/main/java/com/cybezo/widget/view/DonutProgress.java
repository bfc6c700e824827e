/*
 * setProgress clamps the value to 0..100 and redraws. onDraw then paints a full ring in the
 * unfinished color, the finished arc over it from the top clockwise, and the number with a percent
 * sign centered in the view. Both ring paints share one 3 dp stroke.
 */
package com.cybezo.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.cybezo.widget.Utils;
import com.cybezo.zjut.R;

/**
 * Ring progress from 0 to 100 with the percentage in its middle.
 */
public class DonutProgress extends View {
    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int progress;

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = Utils.dp2px(context, 3);
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setStrokeWidth(stroke);
        unfinishedPaint.setColor(ContextCompat.getColor(context, R.color.page_background_default));
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setStrokeWidth(stroke);
        finishedPaint.setColor(ContextCompat.getColor(context, R.color.application_theme_color));
        textPaint.setColor(ContextCompat.getColor(context, R.color.color_1));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(Utils.dp2px(context, 12));
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Example: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, 100));
        invalidate();
    }

    public int getFinishedStrokeColor() {
        return finishedPaint.getColor();
    }

    public void setFinishedStrokeColor(@ColorInt int color) {
        finishedPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is inset by half the stroke, so the stroke stays inside the view's bounds.
        float inset = finishedPaint.getStrokeWidth() / 2;
        ring.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(ring, unfinishedPaint);
        // A start of -90 is the top, and each percent is 3.6 degrees, so a progress of 25 sweeps
        // 90 degrees, to the right side.
        canvas.drawArc(ring, -90, progress * 3.6f, false, finishedPaint);
        // ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down until the glyphs are centered vertically.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progress + "%", getWidth() / 2f, baseline, textPaint);
    }
}
