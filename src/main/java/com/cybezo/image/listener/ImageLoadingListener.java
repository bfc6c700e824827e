package com.cybezo.image.listener;

import android.view.View;

/**
 * Hears how the loading of one image into a view goes.
 */
public interface ImageLoadingListener<T> {
    void onLoadingStarted(String uri, View view);

    void onLoadingFailed(String uri, View view, Exception e);

    void onLoadingComplete(String uri, View view, T result);

    void onLoadingCancelled(String uri, View view);
}
