package com.hp.mss.hpprint.model.asset;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * Stand-in for the print SDK's picture: the bitmap and its size in the given units.
 */
public class ImageAsset {
    public enum MeasurementUnits {
        INCHES
    }

    private final Bitmap bitmap;
    private final MeasurementUnits units;
    private final float width;
    private final float height;

    public ImageAsset(Activity activity, Bitmap bitmap, MeasurementUnits units, float width, float height) {
        this.bitmap = bitmap;
        this.units = units;
        this.width = width;
        this.height = height;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
