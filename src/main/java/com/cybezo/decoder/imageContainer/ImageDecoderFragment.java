/*
 * Decodes a picture file into a bitmap no larger than MAX_SIZE on its longer side and shows it in
 * a black, fit-centered ImageView built in code. show reads the file twice: first for its size
 * only, then for the pixels. Touches go through a GestureDetector. A confirmed single tap goes to
 * touchPageListener when one is set. A long press also goes there, with the path from
 * previewParams given both as a string and as a file uri.
 */
package com.cybezo.decoder.imageContainer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cybezo.decoder.common.BaseDecoderFragment;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.model.item.PreviewType;

import java.io.File;

/**
 * Shows a picture file, fitted to the page. A tap goes to the page's touch listener, a long
 * press offers the picture.
 */
public class ImageDecoderFragment extends BaseDecoderFragment {
    private static final int MAX_SIZE = 2048;
    private ImageView imageView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageView = new ImageView(getContext());
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true makes onTouch claim the ACTION_DOWN, so the view keeps getting
                // the later events of the gesture; with false, no tap or long press would be
                // detected.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // This fires only once the detector has ruled out a double tap, so the tap is
                // reported a little after the finger lifts.
                if (touchPageListener != null) {
                    touchPageListener.onSingleTap(imageView);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (touchPageListener != null && previewParams != null) {
                    String path = previewParams.getFilePath();
                    touchPageListener.onImageLongPress(imageView, path, Uri.fromFile(new File(path)));
                }
            }
        });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
        return imageView;
    }

    /**
     * Decodes the picture at most MAX_SIZE pixels on its longer side.
     */
    @Override
    protected void show(PreviewParams params) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the first decode only fills outWidth and outHeight and
        // returns no bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(params.getFilePath(), options);
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side fits. A 5000 by 3000 picture gives 5000,
        // then 2500, both over 2048, then 1250, so inSampleSize ends at 4 and the bitmap is about
        // 1250 by 750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(params.getFilePath(), options);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public String getHdImage() {
        // Only a preview of kind image_2048 yields its file path; any other kind, or no params
        // yet, gives null.
        return previewParams != null && previewParams.getKind() == PreviewType.Category.image_2048 ? previewParams.getFilePath() : null;
    }
}
