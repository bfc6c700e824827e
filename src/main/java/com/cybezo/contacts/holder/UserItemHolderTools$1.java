package com.cybezo.contacts.holder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.cybezo.image.listener.SimpleImageLoadingListener;

final class UserItemHolderTools$1 extends SimpleImageLoadingListener {
    final TextView textView;

    UserItemHolderTools$1(TextView textView) {
        this.textView = textView;
    }

    /**
     * Hides the letter only after a bitmap loads and its URI still equals the tag set on this
     * view.
     */
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        super.onLoadingComplete(imageUri, view, loadedImage);
        if (loadedImage != null) {
            if (imageUri != null && imageUri.equals(textView.getTag())) {
                textView.setVisibility(View.GONE);
            }
        }
    }
}
