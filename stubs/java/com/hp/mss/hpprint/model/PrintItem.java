package com.hp.mss.hpprint.model;

/**
 * Stand-in for the print SDK's printable item: what is printed and how it is scaled on the page.
 */
public abstract class PrintItem {
    public enum ScaleType {
        CENTER
    }

    private final ScaleType scaleType;

    PrintItem(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }
}
