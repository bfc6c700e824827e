/*
 * Holds a PDF asset and scale.
 */
package com.hp.mss.hpprint.model;

import com.hp.mss.hpprint.model.asset.PDFAsset;

/**
 * Stand-in for the print SDK's PDF item.
 */
public class PDFPrintItem extends PrintItem {
    private final PDFAsset asset;

    public PDFPrintItem(ScaleType scaleType, PDFAsset asset) {
        super(scaleType);
        this.asset = asset;
    }

    public PDFAsset getAsset() {
        return asset;
    }
}
