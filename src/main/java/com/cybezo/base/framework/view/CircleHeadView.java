/*
 * Draws up to four round heads inside the square formed by the view's smaller side. setInfo keeps
 * the infos, makes a picture slot for each of the first four and starts a Glide bitmap load for
 * each of those that has an image URI. Each finished load stores its bitmap in the matching slot
 * and redraws, unless setInfo has since been given another array. onDraw lays out one cell per
 * slot, and drawHead paints that cell from the picture, else the text, else the default drawable.
 */
package com.cybezo.base.framework.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Round avatar. Each head shows its picture once loaded, else its letter on its colour, else its
 * default drawable. Several heads (a feed's actors) share the circle, up to four in a square.
 */
public class CircleHeadView extends View {

    public static class Info {
        public int defaultResId;
        public String imageUri;
        public int backgroundColor;
        public String text;

        public Info() {
        }

        public Info(@DrawableRes int defaultResId) {
            this.defaultResId = defaultResId;
        }
    }

    private static final int MAX_HEADS = 4;
    /**
     * Shared by every head; drawHead sets the shader, colour and text size afresh for each one.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private Info[] infos = new Info[0];
    private Bitmap[] pictures = new Bitmap[0];

    public CircleHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setInfo(Info... infos) {
        this.infos = infos;
        // Infos beyond the fourth get no slot and are never drawn, though the infos field keeps
        // the whole array.
        pictures = new Bitmap[Math.min(infos.length, MAX_HEADS)];
        for (int i = 0; i < pictures.length; i++) {
            // A head without a URI keeps a null slot, so drawHead falls back to its text or
            // default drawable.
            if (!TextUtils.isEmpty(infos[i].imageUri)) {
                load(infos, i);
            }
        }
        invalidate();
    }

    private void load(final Info[] requested, final int index) {
        Glide.with(getContext()).asBitmap().load(requested[index].imageUri).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // A view reused for other heads meanwhile ignores the late picture.
                if (infos == requested) {
                    // setInfo replaces infos and pictures together, so a matching array also means
                    // this pictures array belongs to the same request and index is in range.
                    pictures[index] = resource;
                    invalidate();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pictures.length;
        // The square is anchored at the top-left corner; in a 100 by 60 view each side is 60.
        float size = Math.min(getWidth(), getHeight());
        float cell = count > 1 ? size / 2 : size;
        for (int i = 0; i < count; i++) {
            float left = count > 1 ? (i % 2) * cell : 0;
            // For a size of 100 the cell is 50: one head fills the square; two sit side by side at
            // top 25, centred vertically; three fill the top row and the bottom-left cell; four
            // fill the 2x2 grid.
            float top = count > 2 ? (i / 2) * cell : count == 2 ? cell / 2 : 0;
            bounds.set(left, top, left + cell, top + cell);
            drawHead(canvas, infos[i], pictures[i]);
        }
    }

    private void drawHead(Canvas canvas, Info info, Bitmap picture) {
        // Cleared first so the text branch does not fill its oval with the previous head's bitmap.
        paint.setShader(null);
        if (picture != null) {
            BitmapShader shader = new BitmapShader(picture, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            // FILL stretches the whole bitmap onto the cell, so a non-square picture is distorted
            // rather than cropped.
            matrix.setRectToRect(new RectF(0, 0, picture.getWidth(), picture.getHeight()), bounds, Matrix.ScaleToFit.FILL);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            canvas.drawOval(bounds, paint);
        } else if (!TextUtils.isEmpty(info.text)) {
            paint.setColor(info.backgroundColor);
            canvas.drawOval(bounds, paint);
            paint.setColor(Color.WHITE);
            // Half the cell height, 25 for a 50-pixel cell; subtracting the mean of descent and
            // ascent below puts the middle of the glyphs at the cell's centre.
            paint.setTextSize(bounds.height() / 2);
            canvas.drawText(info.text, bounds.centerX(), bounds.centerY() - (paint.descent() + paint.ascent()) / 2, paint);
        } else if (info.defaultResId != 0) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), info.defaultResId);
            drawable.setBounds(Math.round(bounds.left), Math.round(bounds.top), Math.round(bounds.right), Math.round(bounds.bottom));
            drawable.draw(canvas);
        }
    }
}
