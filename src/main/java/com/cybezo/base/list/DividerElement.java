package com.cybezo.base.list;

import android.support.annotation.ColorInt;

import java.io.Serializable;

/**
 * A gap between the sections of a list, with a line under it unless hidden. Unset height and
 * colours take the defaults of DividerElementDelegate.
 */
public class DividerElement implements Serializable {
    final int height;
    final Integer backgroundColor;
    final Integer lineColor;
    final boolean lineVisible;

    public DividerElement() {
        this(true);
    }

    public DividerElement(boolean lineVisible) {
        this(0, lineVisible);
    }

    /**
     * The height in pixels.
     */
    public DividerElement(int height, boolean lineVisible) {
        this(height, null, null, lineVisible);
    }

    public DividerElement(int height, @ColorInt int backgroundColor, @ColorInt int lineColor, boolean lineVisible) {
        this(height, (Integer) backgroundColor, (Integer) lineColor, lineVisible);
    }

    private DividerElement(int height, Integer backgroundColor, Integer lineColor, boolean lineVisible) {
        this.height = height;
        this.backgroundColor = backgroundColor;
        this.lineColor = lineColor;
        this.lineVisible = lineVisible;
    }
}
