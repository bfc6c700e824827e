package com.cybezo.image.listener;

import android.graphics.Bitmap;
import android.view.View;

/**
 * A listener for bitmap loads that does nothing; subclasses override what they hear.
 */
public class SimpleImageLoadingListener implements ImageLoadingListener<Bitmap> {
    @Override
    public void onLoadingStarted(String uri, View view) {
    }

    @Override
    public void onLoadingFailed(String uri, View view, Exception e) {
    }

    @Override
    public void onLoadingComplete(String uri, View view, Bitmap result) {
    }

    @Override
    public void onLoadingCancelled(String uri, View view) {
    }
}
