/*
 * Hosts a PIN or pattern lock screen as a child fragment and passes its results to one
 * OnLockVerifyListener. The two titles and the fingerprint flag are read from the arguments in
 * onCreateView. onActivityCreated then picks the child from the lock types LockManager has enabled
 * and hands those values on, so that order matters. The child reports entries through
 * stateListener, which checks them against LockManager. A CybezoFingerManager created in onCreate
 * listens only between onResume and onPause, and both paths act on the child held in
 * currentFragment.
 */
package com.cybezo.security.lock;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.security.lock.fingerprint.CybezoFingerManager;
import com.cybezo.security.lock.numberlock.NumberLockFragment;
import com.cybezo.security.lock.patternlock.PatternLockFragment;
import com.cybezo.zjut.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 统一的锁屏View，内部使用NumberLockFragment或PatternLockFragment
 */
@Instrumented
public class LockViewFragment extends Fragment {
    private String patternTitle = "";
    private String numberTitle = "";
    private boolean checkFingerprint = false;
    private CybezoFingerManager fingerManager;

    /**
     * Fingerprint events are shown on whichever child fragment is current; success and failure
     * also record the outcome in LockManager.
     */
    private CybezoFingerManager.CybezoFingerCallback fingerCallback = new CybezoFingerManager.CybezoFingerCallback() {
        @Override
        public void onAuthSucceeded() {
            // Verification is recorded and reported only after the success animation finishes, so
            // the listener does not act while it plays.
            currentFragment.playSuccessAnimation(new Runnable() {
                @Override
                public void run() {
                    LockManager.getInstance().setFingerprintVerified(true);
                    verifyListener.onVerifyResult(true);
                }
            });
        }

        @Override
        public void onAuthFailed(int count) {
            // The failure count from the manager is put into the error text; unlike success, the
            // result is reported at once.
            currentFragment.showErrorAnimation(getString(R.string.tips_fingerprint_error_num, count));
            LockManager.getInstance().setFingerprintVerified(false);
            verifyListener.onVerifyResult(false);
        }

        @Override
        public void onAuthHelp(CharSequence help) {
        }

        @Override
        public void onAuthError(int errorCode, CharSequence message) {
            // Lockout after too many attempts is shown with autoClear false, which in
            // NumberLockFragment also resets the title to the enter-password prompt; any other
            // error is shown with autoClear true.
            if (errorCode == CybezoFingerManager.TOO_MANY_ATTEMPTS_ERROR.getCode()) {
                currentFragment.showError(getString(R.string.finger_auth_too_many_times), false);
            } else {
                currentFragment.showError(getString(R.string.system_error_please_try_again), true);
            }
        }

        @Override
        public void onRetry() {
            currentFragment.retry();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so the manager exists before onResume can start listening.
        fingerManager = new CybezoFingerManager(getContext(), fingerCallback);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing key makes getString return null and replaces the empty-string defaults; with
        // no arguments at all the defaults stay.
        Bundle arguments = getArguments();
        if (arguments != null) {
            patternTitle = arguments.getString("lock_title_pattern");
            numberTitle = arguments.getString("lock_title_number");
            checkFingerprint = arguments.getBoolean("check_fingerprint");
        }
        View contentView = inflater.inflate(R.layout.fragment_container, null);
        contentView.setBackgroundResource(R.color.white);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the titles and fingerprint flag are already read when the
        // child is built.
        showLockFragment();
    }

    /**
     * The result of each entry, right or wrong.
     */
    public interface OnLockVerifyListener {
        void onVerifyResult(boolean correct);
    }

    public void setVerifyListener(OnLockVerifyListener verifyListener) {
        this.verifyListener = verifyListener;
    }

    OnLockVerifyListener verifyListener;

    private LockFragment.OnLockStateChangeListener stateListener = new LockFragment.OnLockStateChangeListener() {

        // The verifier is chosen by the child's type, and if it is neither kind the input counts
        // as wrong. Every attempt, right or wrong, goes to verifyListener when one is set.
        @Override
        public boolean checkPassword(String input) {
            boolean succes = false;
            if (currentFragment instanceof NumberLockFragment) {
                succes = LockManager.getInstance().verifyNumberPassword(input);
            } else if (currentFragment instanceof PatternLockFragment) {
                succes = LockManager.getInstance().verifyPatternPassword(input);
            }
            if (verifyListener != null) {
                verifyListener.onVerifyResult(succes);
            }

            if (succes) {
                return true;
            } else {
                // On a wrong entry the child shows getPasswordErrorTip, which may be empty.
                currentFragment.setNotification(getPasswordErrorTip());
                return false;
            }
        }

        @Override
        public void onLockViewCreated() {
            // Once the child's view exists, it receives the title that matches its lock type.
            currentFragment.onPatternInput(getCurrentTitle());
        }
    };

    final String getCurrentTitle() {
        if (currentFragment instanceof NumberLockFragment) {
            return numberTitle;
        }
        if (currentFragment instanceof PatternLockFragment) {
            return patternTitle;
        }
        return "";
    }

    final String getPasswordErrorTip() {
        String tips = "";
        // The tip stays empty unless LockManager asks for the count; NumberLockFragment hides its
        // notification for empty text.
        if (LockManager.getInstance().shouldShowErrorCount()) {
            tips = getString(R.string.tips_lock_password_error_num, LockManager.getInstance().getErrorCount());
        }
        return tips;
    }

    LockFragment currentFragment;

    private void showLockFragment() {
        // The number lock wins when both are enabled; with neither, the screen is left by a back
        // press and no child is shown.
        if (LockManager.getInstance().isNumberLockEnabled()) {
            currentFragment = new NumberLockFragment();
        } else if (LockManager.getInstance().isPatternLockEnabled()) {
            currentFragment = new PatternLockFragment();
        } else {
            getActivity().onBackPressed();
            return;
        }
        Bundle bundle = new Bundle();
        // The forgot-password option is always turned on for the child, while fingerprint display
        // follows the argument.
        bundle.putBoolean("lock_show_forgot_pwd", true);
        bundle.putBoolean("lock_show_finger_print", checkFingerprint);
        bundle.putString("lock_title_pattern", patternTitle);
        bundle.putString("lock_title_number", numberTitle);
        this.currentFragment.setArguments(bundle);
        currentFragment.setStateListener(stateListener);
        getChildFragmentManager().beginTransaction().replace(R.id.container, currentFragment).commit();
    }

    @Override
    public void onPause() {
        VdsAgent.onFragmentPause(this);
        super.onPause();
        // Pairs with the start in onResume, so the sensor is not held while paused.
        fingerManager.stopListening();
    }

    @Override
    public void onResume() {
        VdsAgent.onFragmentResume(this);
        super.onResume();
        // All three must hold: the hardware is available, fingerprint is enabled in LockManager,
        // and the caller asked for it in the arguments.
        if (fingerManager.isFingerprintAvailable() && LockManager.getInstance().isFingerprintEnabled() && checkFingerprint) {
            fingerManager.startListening();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
