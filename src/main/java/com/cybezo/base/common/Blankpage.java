/*
 * Builds the empty-state view for a list from the blank_page layout, filling in its picture, main
 * text and second line. Each create overload calls the four-argument one, passing 0 for no picture
 * and null for no second line, and the parts left out are hidden rather than left blank.
 */
package com.cybezo.base.common;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.zjut.R;

/**
 * The page a list shows when it has nothing to show: a picture, a text and an optional second
 * line. PageContainer puts it over the list.
 */
public class Blankpage extends LinearLayout {

    /**
     * Needed for inflation from XML, which is how create gets its instances.
     */
    public Blankpage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static Blankpage create(Context context, String text) {
        return create(context, 0, text, null);
    }

    public static Blankpage create(Context context, @DrawableRes int image, String text) {
        return create(context, image, text, null);
    }

    public static Blankpage create(Context context, @DrawableRes int image, String text, String subText) {
        // The cast holds only while the blank_page layout's root element is this class; no parent
        // is passed, so the caller adds the page where it wants it.
        Blankpage page = (Blankpage) LayoutInflater.from(context).inflate(R.layout.blank_page, null);
        ImageView imageView = (ImageView) page.findViewById(R.id.blank_image);
        if (image == 0) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageResource(image);
        }
        ((TextView) page.findViewById(R.id.blank_text)).setText(text);
        TextView subTextView = (TextView) page.findViewById(R.id.blank_sub_text);
        subTextView.setText(subText);
        subTextView.setVisibility(TextUtils.isEmpty(subText) ? View.GONE : View.VISIBLE);
        return page;
    }
}
