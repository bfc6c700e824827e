/*
 * Builds the lock settings page and re-syncs it with LockManager on every onResume through
 * refreshState. With a number or pattern lock set, it shows the close and change entries,
 * auto-lock, auto-exit and, when the hardware allows, the fingerprint toggle. Without a lock it
 * offers only creating a password and hides the rest. Close and change are handed to the host
 * LockSettingActivity. Turning fingerprint on starts a CybezoFingerManager scan with a
 * FingerCheckDialog; the stored fingerprint flag becomes true only in onAuthSucceeded, and onPause
 * rolls the switch back to the stored value and stops scanning.
 */
package com.cybezo.security.lock;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.security.lock.fingerprint.CybezoFingerManager;
import com.cybezo.security.lock.fingerprint.FingerCheckDialog;
import com.cybezo.widget.switchbutton.SwitchButton;
import com.cybezo.zjut.R;

public class LockSettingFragment extends BaseFragment {
    private TextView changeLockView;
    private TextView switchLockView;

    private View securityTitleView;
    private View securitySettingArea;
    private View fingerprintArea;
    private View autoLockArea;
    private View autoExitArea;

    private TextView autoLockModeText;
    SwitchButton autoExitSwitch;
    SwitchButton fingerprintSwitch;

    CybezoFingerManager fingerManager;
    FingerCheckDialog fingerCheckDialog;

    /**
     * Set by the cast in onCreate; the close and change click handlers call its methods.
     */
    LockSettingActivity activity;

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        View container = inflater.inflate(R.layout.fragment_lock_setting, null);
        changeLockView = (TextView) container.findViewById(R.id.tv_change_lock);
        switchLockView = (TextView) container.findViewById(R.id.tv_switch_lock);

        securityTitleView = container.findViewById(R.id.tv_security_setting_title);
        securitySettingArea = container.findViewById(R.id.area_security_setting);
        fingerprintArea = container.findViewById(R.id.area_security_fingerprint);
        autoLockArea = container.findViewById(R.id.area_auto_lock);
        autoExitArea = container.findViewById(R.id.area_auto_exit);

        autoLockModeText = (TextView) container.findViewById(R.id.tv_auto_lock_mode);
        autoExitSwitch = (SwitchButton) container.findViewById(R.id.switch_auto_exit);
        fingerprintSwitch = (SwitchButton) container.findViewById(R.id.switch_fingerprint);
        return container;
    }

    /**
     * Called from onResume, so returning from the create, change or auto-lock screens redraws the
     * page from the current LockManager state. All listeners are set again on each call.
     */
    private void refreshState() {
        if (LockManager.getInstance().isNumberLockEnabled() || LockManager.getInstance().isPatternLockEnabled()) {
            switchLockView.setText(R.string.close_password);
            changeLockView.setEnabled(true);

            securityTitleView.setVisibility(View.VISIBLE);
            securitySettingArea.setVisibility(View.VISIBLE);
            // Text comes from LockManager, so it shows changes made on the auto-lock screen.
            autoLockModeText.setText(LockManager.getInstance().getAutoLockModeText(getContext()));
            autoExitSwitch.setCheckedImmediately(LockManager.getInstance().isAutoExitEnabled());
            switchLockView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.showClosePasswordPage();
                }
            });
            changeLockView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.showChangePasswordPage();
                }
            });

            autoLockArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CybezoRedirector.toAutoLockSetting(getActivity());
                }
            });
            autoExitArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the whole row toggles the switch, and the switch listener below
                    // stores the new value.
                    autoExitSwitch.setChecked(!autoExitSwitch.isChecked());
                }
            });
            autoExitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    LockManager.getInstance().setAutoExitEnabled(isChecked);
                }
            });

            // Set without firing the listener, so restoring the stored state does not start a
            // fingerprint scan.
            fingerprintSwitch.setCheckedImmediatelyNoEvent(LockManager.getInstance().isFingerprintEnabled());
            fingerprintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking the switch does not enable fingerprint unlock yet. It starts a
                    // scan, and the flag is saved only when onAuthSucceeded runs.
                    if (isChecked) {
                        fingerManager.startListening();
                        fingerCheckDialog = new FingerCheckDialog();
                        fingerCheckDialog.setOnCancelClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancelling unchecks the switch, which re-enters this listener
                                // with false and so stops the scan and clears the flag.
                                fingerprintSwitch.setChecked(false);
                            }
                        });
                        fingerCheckDialog.show(getSupportFragmentManager(), "tag");
                    } else {
                        fingerManager.stopListening();
                        LockManager.getInstance().setFingerprintEnabled(false);
                    }
                }
            });
            fingerprintArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fingerprintSwitch.setChecked(!fingerprintSwitch.isChecked());
                }
            });
            // The row is shown only when the manager reports fingerprint available, even though
            // its listeners are set either way.
            if (fingerManager.isFingerprintAvailable()) {
                fingerprintArea.setVisibility(View.VISIBLE);
            } else {
                fingerprintArea.setVisibility(View.GONE);
            }
        } else {
            // Without a lock, the fingerprint, auto-lock and auto-exit rows are hidden and the
            // change entry is disabled, leaving only the create-password action.
            fingerprintArea.setVisibility(View.GONE);
            switchLockView.setText(R.string.start_use_password);
            changeLockView.setEnabled(false);
            switchLockView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //开启路由
                    CybezoRedirector.toCreateLockPassword(getActivity());
                }
            });
            securityTitleView.setVisibility(View.GONE);
            securitySettingArea.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast makes LockSettingActivity the only usable host; any other activity fails here
        // with a ClassCastException.
        activity = (LockSettingActivity) getActivity();
        // There is one manager per fragment instance. Its callbacks drive fingerCheckDialog, which
        // stays null until the switch has started a scan.
        fingerManager = new CybezoFingerManager(getContext(), new CybezoFingerManager.CybezoFingerCallback() {
            @Override
            public void onAuthSucceeded() {
                if (fingerCheckDialog != null) {
                    fingerCheckDialog.showSuccess();
                }
                LockManager.getInstance().setFingerprintEnabled(true);
            }

            @Override
            public void onAuthFailed(int cancel) {
                //失败的处理
                fingerCheckDialog.setMessage(getString(R.string.finger_auth_failed_please_try_again));
                // Listening restarts after a failed match, so the user can try again while the
                // dialog stays open.
                fingerManager.startListening();

            }

            @Override
            public void onAuthError(int errorCode, CharSequence errString) {
                if (fingerCheckDialog != null) {
                    // Too many attempts gets its own message; any other error code shows a generic
                    // system error.
                    if (errorCode == CybezoFingerManager.TOO_MANY_ATTEMPTS_ERROR.getCode()) {
                        fingerCheckDialog.setMessage(getString(R.string.finger_auth_too_many_times_please_try_again));
                    } else {
                        fingerCheckDialog.setMessage(getString(R.string.system_error_please_try_again));
                    }
                }
                // Unchecking the switch runs the switch listener, which stops listening and stores
                // fingerprint as disabled.
                fingerprintSwitch.setChecked(false);
            }

            @Override
            public void onAuthHelp(CharSequence helpString) {

            }

            @Override
            public void onRetry() {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Puts the switch back to the stored flag without events, so a scan left unfinished when
        // leaving the page shows as off again.
        fingerprintSwitch.setCheckedImmediatelyNoEvent(LockManager.getInstance().isFingerprintEnabled());
        fingerManager.stopListening();
        if (fingerCheckDialog != null) {
            fingerCheckDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshState();
    }
}
