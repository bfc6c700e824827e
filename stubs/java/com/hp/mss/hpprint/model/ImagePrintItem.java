/*
 * Holds an image asset and scale.
 */
package com.hp.mss.hpprint.model;

import com.hp.mss.hpprint.model.asset.ImageAsset;

/**
 * Stand-in for the print SDK's picture item.
 */
public class ImagePrintItem extends PrintItem {
    private final ImageAsset asset;

    public ImagePrintItem(ScaleType scaleType, ImageAsset asset) {
        super(scaleType);
        this.asset = asset;
    }

    public ImageAsset getAsset() {
        return asset;
    }
}
