/*
 * Abstract base for a lock screen. Subclasses supply the content view, the lock icon, the
 * notification text and the verification step. This class inflates the shared layout, keeps the
 * window flagged FLAG_SECURE while the fragment lives, and drives the fingerprint icon's check and
 * error animations. The host attaches an OnLockStateChangeListener, which verifyPassword consults
 * to check entries. The fingerprint flag and the two title strings come from the arguments on
 * first creation and from saved state after recreation. A single animation callback maintains
 * animating and runs pendingAction, so a success action waits until its animation ends.
 */
package com.cybezo.security.lock;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.Animatable2Compat;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.CybezoApplication;
import com.cybezo.base.dialog.base.DialogBuilder;
import com.cybezo.base.dialog.base.DialogContent;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.zjut.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

@Instrumented
public abstract class LockFragment extends Fragment {

    /**
     * True from the start callback until the end callback of whichever fingerprint animation is
     * playing.
     */
    public boolean animating;
    /**
     * Set by playSuccessAnimation, then run once and cleared by the next animation-end callback.
     */
    Runnable pendingAction;
    protected String titlePattern = "";
    protected String titleNumber = "";
    protected boolean fingerprintEnabled;
    private ImageView lockIcon;
    private ImageView fingerIcon;
    protected TextView titleView;
    protected TextView notificationView;
    private TextView forgotPwdView;
    private View operateArea;
    private ViewGroup containerView;
    private View rootView;
    private AnimatedVectorDrawableCompat checkAnimation;
    private AnimatedVectorDrawableCompat errorAnimation;
    private OnLockStateChangeListener stateListener;

    public void setStateListener(OnLockStateChangeListener stateListener) {
        this.stateListener = stateListener;
    }

    protected abstract void setNotification(String notification);

    protected abstract Drawable createLockIcon(Context context);

    protected abstract View createContentView(Context context);

    protected abstract void startVerification();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the window out of screenshots and non-secure displays; onDestroy
        // clears it again.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // Saved state is read before arguments so the values survive recreation. With neither
        // bundle, the fields keep their defaults of false and "". A key missing from the bundle
        // that is read yields null for the titles.
        if (savedInstanceState != null) {
            fingerprintEnabled = savedInstanceState.getBoolean("lock_show_finger_print", false);
            titlePattern = savedInstanceState.getString("lock_title_pattern");
            titleNumber = savedInstanceState.getString("lock_title_number");
        } else if (getArguments() != null) {
            fingerprintEnabled = getArguments().getBoolean("lock_show_finger_print", false);
            titlePattern = getArguments().getString("lock_title_pattern");
            titleNumber = getArguments().getString("lock_title_number");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_lock, null);
        lockIcon = (ImageView) rootView.findViewById(R.id.iv_lock);
        fingerIcon = (ImageView) rootView.findViewById(R.id.iv_finger);
        titleView = (TextView) rootView.findViewById(R.id.lock_title);
        notificationView = (TextView) rootView.findViewById(R.id.lock_notification);
        forgotPwdView = (TextView) rootView.findViewById(R.id.lock_forgot_pwd);
        containerView = (ViewGroup) rootView.findViewById(R.id.lock_view_container);
        operateArea = rootView.findViewById(R.id.area_operate);
        // The subclass view fills the container. createContentView runs only here, so the views a
        // subclass builds in it exist only after onCreateView.
        View contentView = createContentView(getContext());
        containerView.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        lockIcon.setImageDrawable(createLockIcon(getContext()));
        // The listener must be set before the view is created, or it never receives
        // onLockViewCreated.
        if (stateListener != null) {
            stateListener.onLockViewCreated();
        }
        // Missing arguments are treated as an empty Bundle, so the forgot-password area defaults
        // to hidden.
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        boolean showForgotPwd = arguments.getBoolean("lock_show_forgot_pwd", false);
        if (!showForgotPwd) {
            // INVISIBLE hides the area but keeps its space in the layout, unlike GONE.
            operateArea.setVisibility(View.INVISIBLE);
        } else {
            operateArea.setVisibility(View.VISIBLE);
            if (showForgotPwd) {
                forgotPwdView.setVisibility(View.VISIBLE);
                forgotPwdView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        showForgotPasswordDialog();
                    }
                });
            } else {
                forgotPwdView.setVisibility(View.GONE);
            }
        }
        return rootView;
    }

    private void showForgotPasswordDialog() {
        // The positive button exits the whole app through exitApp, and the negative button only
        // dismisses the dialog. cancelable(false) means back or an outside touch does not close
        // it.
        DialogBuilder.builder().title(getString(R.string.tips))
                .positiveText(getString(R.string.ok))
                .negativeText(getString(R.string.cancel))
                .clickListener(new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialogInterface, int i) {
                        VdsAgent.onClick(this, dialogInterface, i);
                        if (i == DialogInterface.BUTTON_POSITIVE) {
                            CybezoApplication.getInstance().exitApp();
                        } else {
                            dialogInterface.dismiss();
                        }
                    }
                })
                .content(new DialogContent.TextTips(getContext())
                        .text(getString(R.string.tips_lock_exit_to_close)))
                .cancelable(false)
                .build()
                .show(getActivity().getSupportFragmentManager(), "lock_forget_pwd_tips");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void onDestroyView() {
        // The drawables are created anew in each onResume and are unregistered here, so they stop
        // calling back into this fragment once its view is gone.
        if (checkAnimation != null) {
            checkAnimation.unregisterAnimationCallback(animationCallback);
        }
        if (errorAnimation != null) {
            errorAnimation.unregisterAnimationCallback(animationCallback);
        }
        super.onDestroyView();
    }

    /**
     * Shared by the check and error drawables. On start it sets animating and calls
     * onAnimationBegin. On end it clears animating, runs and clears pendingAction, then calls
     * onAnimationFinished. This means the end of an error animation also runs a pending action if
     * one is set.
     */
    private Animatable2Compat.AnimationCallback animationCallback = new
            Animatable2Compat.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    animating = false;
                    if (pendingAction != null) {
                        pendingAction.run();
                        pendingAction = null;
                    }
                    onAnimationFinished();
                }

                @Override
                public void onAnimationStart(Drawable drawable) {
                    animating = true;
                    onAnimationBegin();
                }
            };

    protected void onAnimationBegin() {
    }

    protected void onAnimationFinished() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        VdsAgent.onFragmentResume(this);
        super.onResume();

        // The fingerprint icon appears only when LockManager enables fingerprint and this
        // fragment's flag is also set. mutate() gives each drawable its own state, so animating it
        // does not touch other users of the same resource. showErrorAnimation,
        // playSuccessAnimation and showError with vibrate true use these drawables, so they need
        // this branch to have run.
        if (LockManager.getInstance().isFingerprintEnabled() && fingerprintEnabled) {
            int checkId = R.drawable.fingerprint_check_animated_vector;
            checkAnimation = (AnimatedVectorDrawableCompat) AnimatedVectorDrawableCompat.create(getContext(), checkId)
                    .mutate();
            checkAnimation.registerAnimationCallback(animationCallback);
            int errorId = R.drawable.fingerprint_error_animated_vector;
            errorAnimation = (AnimatedVectorDrawableCompat) AnimatedVectorDrawableCompat.create(getContext(), errorId)
                    .mutate();
            errorAnimation.registerAnimationCallback(animationCallback);

            fingerIcon.setVisibility(View.VISIBLE);
            fingerIcon.setImageDrawable(checkAnimation);
        } else {
            fingerIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the same three keys that onCreate reads back after recreation.
        outState.putBoolean("lock_show_finger_print", fingerprintEnabled);
        outState.putString("lock_title_pattern", titlePattern);
        outState.putString("lock_title_number", titleNumber);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

    public abstract void onPatternInput(String pattern);

    /**
     * When vibrate is true, the icon switches to the error animation and plays it. When vibrate is
     * false, the fingerprint icon is hidden instead, and in either case the notification text is
     * set first.
     */
    public void showError(@NonNull String notification, boolean vibrate) {
        setNotification(notification);
        if (vibrate) {
            fingerIcon.setImageDrawable(errorAnimation);
            errorAnimation.start();
        } else {
            fingerIcon.setVisibility(View.GONE);
        }
    }

    public void showErrorAnimation(@NonNull String notification) {
        setNotification(notification);
        fingerIcon.setImageDrawable(errorAnimation);
        errorAnimation.start();
    }

    public void playSuccessAnimation(Runnable action) {
        // The notification is cleared, and the action is stored before start() so that the end
        // callback finds it. The action therefore runs after the check animation finishes, not at
        // once.
        setNotification("");
        fingerIcon.setImageDrawable(checkAnimation);
        pendingAction = action;
        checkAnimation.start();
    }

    public boolean verifyPassword(String pwd) {
        // Without a listener every password fails. A failed check calls SystemHelper.vibrate with
        // 500 before returning false.
        boolean verified = false;
        if (stateListener != null) {
            verified = stateListener.checkPassword(pwd);
        }
        if (!verified) {
            SystemHelper.vibrate(getContext(), 500);
        }
        return verified;
    }

    public abstract void resetState();

    /**
     * What the lock's host hears: the lock view is there (its title can be set), and an entry is
     * complete and to be checked.
     */
    public interface OnLockStateChangeListener {
        void onLockViewCreated();

        boolean checkPassword(String password);
    }

    public void retry() {
        // The subclass resets its own input first, then the notification text is cleared.
        resetState();
        setNotification("");
    }
}
