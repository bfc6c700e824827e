/*
 * PIN entry screen built on LockFragment: ten digit keys append to inputNumbers, a delete key
 * removes the last digit, and four tip views show how many digits are entered. When the fourth
 * digit arrives, the joined string goes to verifyPassword, and a false result shakes the tip area
 * and clears the input. The animating flag blocks digit taps during the shake. Titles and error
 * text go to the titleView and notificationView supplied by the base class.
 */
package com.cybezo.security.lock.numberlock;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;

import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.security.lock.LockFragment;
import com.cybezo.zjut.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

public class NumberLockFragment extends LockFragment {
    /**
     * Digits entered so far, one string each; startVerification empties it.
     */
    ArrayList<String> inputNumbers = new ArrayList<>();
    View checkedTips;
    private ArrayList<View> tipViews = new ArrayList<>();

    private View.OnClickListener numberClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // Taps during the shake are dropped so they cannot add digits to input that is about
            // to be cleared.
            if (animating) {
                return;
            }
            // Any earlier error tip is hidden as soon as a new key is tapped.
            setNotification("");
            if (v != null) {
                String number = numberForId(v.getId());
                // Views without a digit id map to null and are ignored.
                if (number != null) {
                    inputNumbers.add(number);
                    updateTipViews();
                    //完成输入查看是否密码是否正确，不正确显示震动动画并清楚输入
                    if (inputNumbers.size() >= 4) {
                        if (verifyPassword(showForgotPasswordDialog())) {

                        } else {
                            shakeAndReset();
                        }
                    }
                }
            }
        }
    };

    /**
     * Maps each key id to its digit; any other id returns null.
     */
    private String numberForId(int id) {
        switch (id) {
            case R.id.tv_1:
                return "1";
            case R.id.tv_2:
                return "2";
            case R.id.tv_3:
                return "3";
            case R.id.tv_4:
                return "4";
            case R.id.tv_5:
                return "5";
            case R.id.tv_6:
                return "6";
            case R.id.tv_7:
                return "7";
            case R.id.tv_8:
                return "8";
            case R.id.tv_9:
                return "9";
            case R.id.tv_0:
                return "0";
        }
        return null;
    }

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            setNotification("");
            // Guarded so that delete on empty input only refreshes the tips.
            if (inputNumbers.size() > 0) {
                inputNumbers.remove(inputNumbers.size() - 1);
            }
            updateTipViews();
        }
    };

    /**
     * Joins the digits in entry order into one string, which is empty when nothing has been
     * entered.
     */
    final String showForgotPasswordDialog() {
        StringBuilder number = new StringBuilder();
        for (String i : inputNumbers) {
            number.append(i);
        }
        return number.toString();
    }

    final void updateTipViews() {
        for (int i = 0; i < tipViews.size(); i++) {
            // Tip i shows pressed while i is below the digit count. Example: with two digits, tips
            // 0 and 1 are pressed and 2 and 3 are normal; with none, size minus one is -1, so all
            // are normal.
            tipViews.get(i).setBackgroundResource(i > inputNumbers.size() - 1 ? R.drawable.lock_number_bg_normal : R.drawable.lock_number_bg_pressed);
        }
    }

    final void shakeAndReset() {
        // Set before the shake starts and cleared only in onAnimationEnd.
        animating = true;
        CybezoAnimationUtils.shake(checkedTips, SystemHelper.dipToPx(getContext(), 15.0F), 6, 500L, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                checkedTips.clearAnimation();
                // Clears the input and tips before taps are allowed again.
                startVerification();
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    protected View createContentView(Context context) {
        // Cleared so a rebuilt view does not keep the tip views of the old one.
        tipViews.clear();
        // Called before the tip views are added, so here it only empties the input.
        startVerification();
        View numberView = LayoutInflater.from(context).inflate(R.layout.lock_number_view, null);
        checkedTips = numberView.findViewById(R.id.area_checked_tips);
        numberView.findViewById(R.id.tv_0).setOnClickListener(numberClickListener);
        numberView.findViewById(R.id.tv_1).setOnClickListener(numberClickListener);
        numberView.findViewById(R.id.tv_2).setOnClickListener(numberClickListener);
        numberView.findViewById(R.id.tv_3).setOnClickListener(numberClickListener);
        numberView.findViewById(R.id.tv_4).setOnClickListener(numberClickListener);
        numberView.findViewById(R.id.tv_5).setOnClickListener(numberClickListener);
        numberView.findViewById(R.id.tv_6).setOnClickListener(numberClickListener);
        numberView.findViewById(R.id.tv_7).setOnClickListener(numberClickListener);
        numberView.findViewById(R.id.tv_8).setOnClickListener(numberClickListener);
        numberView.findViewById(R.id.tv_9).setOnClickListener(numberClickListener);
        numberView.findViewById(R.id.ll_delete).setOnClickListener(deleteClickListener);
        tipViews.add(numberView.findViewById(R.id.tip_checked_1));
        tipViews.add(numberView.findViewById(R.id.tip_checked_2));
        tipViews.add(numberView.findViewById(R.id.tip_checked_3));
        tipViews.add(numberView.findViewById(R.id.tip_checked_4));
        // The notification starts hidden.
        setNotification("");
        return numberView;
    }

    @Override
    public void resetState() {
        // Restores the base class's titleNumber as the title when the view exists.
        if (titleView != null)
            titleView.setText(titleNumber);
    }

    @Override
    public void onPatternInput(String numberTitle) {
        if (titleView != null)
            titleView.setText(numberTitle);
    }

    @Override
    public void showError(@NonNull String errorMsg, boolean autoClear) {
        super.showError(errorMsg, autoClear);
        // A lasting error such as the fingerprint lockout also changes the title to the
        // enter-password prompt.
        if (!autoClear) {
            onPatternInput(getString(R.string.please_enter_psw));
        }
    }

    @Override
    protected Drawable createLockIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.ic_lock);
    }

    @Override
    protected void startVerification() {
        inputNumbers.clear();
        updateTipViews();
    }

    @Override
    protected void setNotification(String tips) {
        // Empty text makes the view invisible rather than gone, so it keeps its space in the
        // layout.
        notificationView.setVisibility(TextUtils.isEmpty(tips) ? View.INVISIBLE : View.VISIBLE);
        notificationView.setText(tips);
    }
}
