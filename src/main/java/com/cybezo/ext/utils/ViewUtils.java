package com.cybezo.ext.utils;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.ImageView;

/**
 * Helpers for setting up views.
 */
public class ViewUtils {

    /**
     * Shows the drawable in the colour, without tinting the drawable's other users.
     */
    public static void setTintedDrawable(ImageView view, @DrawableRes int drawableRes, @ColorRes int colorRes) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(view.getContext(), drawableRes)).mutate();
        DrawableCompat.setTint(drawable, ContextCompat.getColor(view.getContext(), colorRes));
        view.setImageDrawable(drawable);
    }
}
