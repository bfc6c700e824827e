/*
 * Draws a vertical bar of index strings and reports which one a finger is on. The height is split
 * into 35 equal slots, and the items fill a band of those slots centred vertically. onDraw stores
 * the slot height, and dispatchTouchEvent later uses it to map a touch y to an item. The selected
 * item is drawn large and bold, and a listener hears each new selection and the release.
 */
package com.cybezo.contacts.assort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cybezo.zjut.R;

import java.util.ArrayList;
import java.util.List;

public class AssortView extends AppCompatButton {

    /**
     * -1 while no item is under the finger; onDraw draws the item at this index large and bold.
     */
    private int selectedIndex = -1;
    /**
     * Slot height written by onDraw and read by dispatchTouchEvent, so touch mapping follows the
     * last drawn size.
     */
    private int itemHeight;
    private final List<String> items = new ArrayList<>();

    private Paint paint = new Paint();

    public AssortView(Context context) {
        super(context);
    }

    public AssortView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AssortView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private static final int MAGIC_NUMBER = 35;
    public void setItems(List<String> items) {

        // Copies into this view's own list, so later changes to the caller's list don't move the
        // bar; null gives an empty bar that passes touches on.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(items.isEmpty()){return super.dispatchTouchEvent(event);}
        float y = event.getY();
        int size = items.size();
        String s = null;
        // y/(itemHeight*size)*size reduces to y/itemHeight, the slot under the finger; then the
        // empty slots above the band are taken off. Example: a height of 700 gives itemHeight 20,
        // and with 26 items y=100 is slot 5, minus (35-26)/2=4 whole slots, which is item 1.
        int itemIndex = (int) (y / (itemHeight * size) * size);
        itemIndex-=(MAGIC_NUMBER-size)/2;
        if (itemIndex >= 0 && itemIndex < size) {
            // Only a change of item on MOVE calls the listener, so a finger resting on one letter
            // reports it once.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    selectedIndex = itemIndex;
                    if (listener != null) {
                        s = items.get(selectedIndex);
                        listener.onAssortSelected(s);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (selectedIndex != itemIndex) {
                        selectedIndex = itemIndex;
                        if (listener != null) {
                            s = items.get(selectedIndex);
                            listener.onAssortSelected(s);
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (listener != null)
                        listener.onAssortReleased();
                    selectedIndex = -1;
                    break;
            }
        } else {
            // A touch outside the band, whatever the action, clears the selection and reports a
            // release.
            selectedIndex = -1;
            if (listener != null) {
                listener.onAssortReleased();
            }
        }

        invalidate();
        // Consuming every event while items exist keeps the whole gesture coming to this view.
        return true;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(items.isEmpty()){return;}
        int width = getWidth();
        // Example: a height of 700 gives slots of 20; with 26 items the band starts (35-26)*20/2 =
        // 90 px down.
        int singleHeight = itemHeight = getHeight() / MAGIC_NUMBER;
        int seperateHeight=(MAGIC_NUMBER-items.size())*singleHeight/2;
        for (int i = 0, size = items.size(); i < size; i++) {
            String index = items.get(i);

            paint.setAntiAlias(true);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setColor(ContextCompat.getColor(getContext(), R.color.application_theme_color));
            if (i == selectedIndex) {
                paint.setFakeBoldText(true);
                paint.setTextSize(getResources().getDimensionPixelOffset(R.dimen.text_size_large));
            } else {
                paint.setTextSize(getResources().getDimensionPixelOffset(R.dimen.text_size_little));
            }
            float indexX = width / 2 - paint.measureText(index) / 2;
            // The baseline sits at the bottom of slot i, so in the example above item 0 is at
            // 90+20 = 110.
            int indexY = (int) (singleHeight * i + seperateHeight + singleHeight);
            canvas.drawText(index, indexX, indexY, paint);
            // Resetting after each item keeps the selected item's bold and large size from
            // carrying over to the next.
            paint.reset();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Hears the letter under the finger, and the finger leaving the bar.
     */
    public interface OnTouchAssortListener {
        void onAssortSelected(String item);

        void onAssortReleased();
    }

    private OnTouchAssortListener listener;

    public void setOnTouchAssortListener(OnTouchAssortListener listener) {
        this.listener = listener;
    }

}
