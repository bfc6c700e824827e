/*
 * Builds a three-by-three grid of plain views and turns one touch stroke into the list of dot
 * indexes it crossed. Dots are numbered row by row, from 0 at top left to 8 at bottom right. A
 * touch down clears the notice and the previous stroke, each later event marks any dot under the
 * finger, and the lift joins the indexes with dashes and passes them to verifyPassword. A rejected
 * stroke is cleared at once so the next one starts fresh. The touch listener, touchDot and
 * startVerification all work on the shared dots and pattern lists.
 */
package com.cybezo.security.lock.patternlock;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.security.lock.LockFragment;
import com.cybezo.zjut.R;

import java.util.ArrayList;

/**
 * Pattern lock: nine dots in three rows; one stroke across them gives the pattern, the dots'
 * indexes in the order touched ("0-4-8"), which is verified when the finger lifts.
 */
public class PatternLockFragment extends LockFragment {
    private final ArrayList<View> dots = new ArrayList<>();
    private final ArrayList<Integer> pattern = new ArrayList<>();

    @Override
    protected View createContentView(Context context) {
        // Without this clear, a second call would append another nine views, and the indexes would
        // no longer match the grid shown.
        dots.clear();
        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setGravity(Gravity.CENTER);
        int size = SystemHelper.dipToPx(context, 24);
        // Each dot is 24dp with 28dp on every side, so a cell is 80dp and a row is 240dp wide.
        int margin = SystemHelper.dipToPx(context, 28);
        for (int row = 0; row < 3; row++) {
            LinearLayout line = new LinearLayout(context);
            line.setGravity(Gravity.CENTER);
            for (int column = 0; column < 3; column++) {
                View dot = new View(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.setMargins(margin, margin, margin, margin);
                line.addView(dot, params);
                dots.add(dot);
            }
            grid.addView(line);
        }
        grid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the base class animates, every event is consumed, so no stroke starts or
                // grows.
                if (animating) {
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setNotification("");
                    startVerification();
                }
                // This also runs for the down event, so the dot where the stroke begins is
                // counted.
                touchDot(event.getRawX(), event.getRawY());
                // A stroke that touched no dot is ignored on lift, and nothing is verified.
                if (event.getAction() == MotionEvent.ACTION_UP && !pattern.isEmpty()) {
                    if (!verifyPassword(TextUtils.join("-", pattern))) {
                        startVerification();
                    }
                }
                return true;
            }
        });
        startVerification();
        setNotification("");
        return grid;
    }

    private void touchDot(float rawX, float rawY) {
        Rect bounds = new Rect();
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).getGlobalVisibleRect(bounds);
            // A dot already in the pattern is skipped, so passing back over the centre on a 0, 4,
            // 8 stroke still yields 0-4-8.
            if (bounds.contains((int) rawX, (int) rawY) && !pattern.contains(i)) {
                pattern.add(i);
                dots.get(i).setBackgroundResource(R.drawable.lock_number_bg_pressed);
            }
        }
    }

    @Override
    protected void startVerification() {
        // Clears the stroke and repaints every dot as unpressed. It is called when the grid is
        // built, on each touch down and after a rejected pattern.
        pattern.clear();
        for (View dot : dots) {
            dot.setBackgroundResource(R.drawable.lock_number_bg_normal);
        }
    }

    @Override
    public void resetState() {
        if (titleView != null)
            titleView.setText(titlePattern);
    }

    @Override
    public void onPatternInput(String patternTitle) {
        if (titleView != null)
            titleView.setText(patternTitle);
    }

    @Override
    protected Drawable createLockIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.ic_lock);
    }

    @Override
    protected void setNotification(String tips) {
        // INVISIBLE rather than GONE keeps the notice's space, so the grid does not shift when a
        // message appears.
        notificationView.setVisibility(TextUtils.isEmpty(tips) ? View.INVISIBLE : View.VISIBLE);
        notificationView.setText(tips);
    }
}
