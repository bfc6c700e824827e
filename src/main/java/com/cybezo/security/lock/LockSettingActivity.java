/*
 * Hosts the password-lock settings screen in one fragment container, and guards it behind a lock
 * check when a number or pattern lock is enabled. onCreate either shows a LockViewFragment wired
 * to verifyListener or goes straight to LockSettingFragment, and a correct check sets verified and
 * swaps in the settings. The settings fragment calls back into showClosePasswordPage and
 * showChangePasswordPage, which reuse the lock view with their own titles and listeners. Each path
 * returns to settings through showSettingFragment, while onBackPressed and the verified flag
 * decide whether back leaves the activity or only returns to settings.
 */
package com.cybezo.security.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.base.actionbar.ActionBarHelperNew;
import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.zjut.R;

public class LockSettingActivity extends BaseActionBarActivity {

    /**
     * Handles only the entry check started from onCreate. A wrong entry leaves verified false, so
     * back from that lock page closes the activity.
     */
    private LockViewFragment.OnLockVerifyListener verifyListener = new LockViewFragment.OnLockVerifyListener() {
        @Override
        public void onVerifyResult(boolean correct) {
            if (correct) {
                verified = true;
                showSettingFragment();
            } else {
                verified = false;
            }
        }
    };
    /**
     * Set by verifyListener from the first check, or by onCreate when no lock is set. onBackPressed reads it, so back on a later
     * lock page returns to settings rather than leaving the activity.
     */
    boolean verified = false;

    /**
     * Replaces whatever is in the container, so only one lock page or the settings page shows at a
     * time. The arguments carry the two title texts under "lock_title_number" and
     * "lock_title_pattern".
     */
    private void showLockView(Bundle arguments, LockViewFragment.OnLockVerifyListener listener) {
        LockViewFragment viewFragment = new LockViewFragment();
        viewFragment.setVerifyListener(listener);
        viewFragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.container,
                viewFragment).commit();
    }

    /**
     * Resets the action bar first, because the close and change pages install their own title and
     * back handler, and this call puts back the default ones.
     */
    final void showSettingFragment() {
        initActionBar();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new LockSettingFragment()).commit();
    }

    @Override
    public String getPageName() {
        return LockSettingActivity.class.getSimpleName();
    }

    @Override
    public boolean initActionBar() {
        // The action bar back routes through onBackPressed, so it gets the same verified-aware
        // handling as the hardware back key.
        ActionBarHelperNew.setupActionBar(this, getString(R.string.password_lock), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        return false;
    }

    public final void showClosePasswordPage() {

        // While this page shows, the action bar back goes straight to settings instead of through
        // onBackPressed.
        ActionBarHelperNew.setupActionBar(this, getString(R.string.close_password), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingFragment();
            }
        });
        Bundle args = new Bundle();
        args.putString("lock_title_number", getString(R.string.please_input_password));
        args.putString("lock_title_pattern", getString(R.string.please_input_pattern_password));
        showLockView(args, new LockViewFragment.OnLockVerifyListener() {
            @Override
            public void onVerifyResult(boolean correct) {
                // A wrong entry does nothing here, so the user stays on the lock page until the
                // entry is right or they go back.
                if (correct) {
                    // The lock is turned off before the settings fragment is created, so that
                    // fragment's onResume refresh already sees no lock and shows the
                    // start-password state.
                    LockManager.getInstance().disableLock(LockSettingActivity.this);
                    showSettingFragment();
                    AnalysisManager.onEvent(getActivityContext(), EventType.Setting_Disable_Lock);
                    LoadingBuilder.builder()
                            .message(getString(R.string.password_lock_been_closed))
                            .type(LoadingBuilder.Type.success).build().show(getSupportFragmentManager());
                }
            }
        });
    }

    public final void showChangePasswordPage() {
        ActionBarHelperNew.setupActionBar(this, getString(R.string.change_password), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingFragment();
            }
        });
        Bundle args = new Bundle();
        args.putString("lock_title_number", getString(R.string.please_input_origin_password));
        args.putString("lock_title_pattern", getString(R.string.please_input_origin_pattern_password));
        showLockView(args, new LockViewFragment.OnLockVerifyListener() {
            @Override
            public void onVerifyResult(boolean correct) {
                if (correct) {
                    // Opens the change screen and puts the settings page back underneath it, so
                    // returning from that screen lands on settings.
                    CybezoRedirector.toChangeLockPassword(getActivityContext());
                    showSettingFragment();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 31 with RESULT_OK shows the modified message; any other result passes
        // through silently.
        if (requestCode == 31 && resultCode == Activity.RESULT_OK) {
            LoadingBuilder.builder()
                    .message(getString(R.string.password_has_been_modified))
                    .type(LoadingBuilder.Type.success).build().show(getSupportFragmentManager());
        }
    }

    @Override
    public void onBackPressed() {

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // On a close or change lock page after the entry check, back returns to settings. On the
        // entry lock page verified is still false, so back falls through and closes the activity.
        if (fragment != null && fragment instanceof LockViewFragment) {
            if (verified) {
                showSettingFragment();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // When neither lock kind is enabled there is nothing to verify, so verified is set and
        // settings show directly.
        if (LockManager.getInstance().isNumberLockEnabled() || LockManager.getInstance().isPatternLockEnabled()) {
            if (!verified) {
                Bundle args = new Bundle();
                args.putString("lock_title_number", getString(R.string.please_input_password));
                args.putString("lock_title_pattern", getString(R.string.please_input_pattern_password));
                showLockView(args, verifyListener);
                return;
            }
        }
        verified = true;
        showSettingFragment();
    }
}
