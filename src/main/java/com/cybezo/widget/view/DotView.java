/*
 * Draws one centered circle in the dot_view color, sized to the smaller side of the view.
 */
package com.cybezo.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.cybezo.zjut.R;

/**
 * A round mark for unread items.
 */
public class DotView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.dot_view));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the smaller side, so a 10 x 6 view gets a circle of radius 3 at (5,
        // 3) that is never clipped.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
