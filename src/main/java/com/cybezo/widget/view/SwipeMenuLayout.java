/*
 * After layout the buttons sit beyond the right edge. Opening the row is just a horizontal scroll
 * of this view, kept between 0 and the summed button widths. Touches go to the children until a
 * move goes farther than the touch slop and more across than down. onTouchEvent then takes over:
 * it stops the parent from intercepting, cancels its own press handling and scrolls with the
 * finger. On release the Scroller animates to the target, and computeScroll applies it frame by
 * frame.
 */
package com.cybezo.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A row whose first child is its content and whose other children are buttons laid out to the
 * right of it. Dragging the row to the left shows the buttons; on release the row settles open or
 * closed, whichever is nearer. A tap on the content of an open row closes it.
 */
public class SwipeMenuLayout extends ViewGroup {
    private final int touchSlop;
    private final Scroller scroller;
    /**
     * When false, no move counts as a drag, and turning it off also closes the row.
     */
    private boolean swipeEnable = true;
    private boolean dragging;
    private float downX;
    private float downY;
    /**
     * The x of the previous move, so each move scrolls by the finger's step since then.
     */
    private float lastX;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        if (!swipeEnable) {
            closeMenu(null);
        }
    }

    /**
     * Closes the row at once, then runs the action (if any).
     */
    public void closeMenu(Runnable afterClosed) {
        // Stops any settle animation first; otherwise computeScroll would keep scrolling after the
        // jump to 0.
        scroller.abortAnimation();
        scrollTo(0, 0);
        if (afterClosed != null) {
            afterClosed.run();
        }
    }

    private int getMenuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int height = content.getMeasuredHeight();
        // Each button takes the content's height exactly and measures its own width freely.
        int buttonHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), buttonHeightSpec);
        }
        // The row's height is always the content's height.
        setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The content fills the row, and the buttons follow from x = width, out of sight until the
        // row scrolls.
        getChildAt(0).layout(0, 0, width, height);
        int left = width;
        for (int i = 1; i < getChildCount(); i++) {
            View button = getChildAt(i);
            button.layout(left, 0, left + button.getMeasuredWidth(), height);
            left += button.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // A touch on the content of an open row is taken here, to close the row.
                return getScrollX() > 0 && ev.getX() < getWidth() - getScrollX();
            case MotionEvent.ACTION_MOVE:
                // Returning true sends the following moves to onTouchEvent, where the drag then
                // starts.
                return isHorizontalDrag(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                super.onTouchEvent(ev);
                // Returning true keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && isHorizontalDrag(ev)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    // The row follows the finger: moving 10 px to the left raises the scroll by
                    // 10, clamped to 0..menu width.
                    int x = getScrollX() + Math.round(lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(x, getMenuWidth())), 0);
                    lastX = ev.getX();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging || getScrollX() > 0) {
                    // Example: with buttons 120 px wide, a release at scroll 70 settles open at
                    // 120 and one at 50 closes to 0. A tap on an open row, with no drag, always
                    // closes it.
                    int target = dragging && getScrollX() > getMenuWidth() / 2 ? getMenuWidth() : 0;
                    scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0);
                    invalidate();
                    dragging = false;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isHorizontalDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        // Example: a move of 30 px across and 40 down is not a drag, so a parent's vertical scroll
        // wins.
        return swipeEnable && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
        }
    }
}
