/*
 * Hosts a NumberLockFragment and drives it through its listener as a two-step entry: the first
 * password is kept and the second is compared against it. When the two match,
 * LockManager.setNumberPassword stores the hash, drops any pattern password, clears the error
 * count and marks the app unlocked. The activity then returns RESULT_OK and closes. On a mismatch
 * the first entry is discarded and the user starts over from the first prompt.
 */
package com.cybezo.security.lock;

import android.app.Activity;
import android.os.Bundle;

import com.cybezo.base.actionbar.ActionBarHelperNew;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.security.lock.numberlock.NumberLockFragment;
import com.cybezo.zjut.R;

/**
 * Sets a new number lock password, for a first lock or in place of the old one: the password is
 * entered twice on the number pad and, when both entries agree, becomes the lock (result OK).
 */
public class LockPasswordActivity extends BaseActionBarActivity {
    private LockFragment lockFragment;
    /**
     * Null while waiting for the first entry, and again after a mismatch.
     */
    private String firstEntry;

    private final LockFragment.OnLockStateChangeListener stateListener = new LockFragment.OnLockStateChangeListener() {
        @Override
        public void onLockViewCreated() {
            lockFragment.onPatternInput(getString(R.string.please_input_new_password));
        }

        @Override
        public boolean checkPassword(String password) {
            if (firstEntry == null) {
                firstEntry = password;
                // The first entry is accepted as is; the pad moves to its verification step and
                // asks for the password again.
                lockFragment.startVerification();
                lockFragment.onPatternInput(getString(R.string.please_input_password_again));
                return true;
            }
            if (firstEntry.equals(password)) {
                LockManager.getInstance().setNumberPassword(password);
                setResult(Activity.RESULT_OK);
                finish();
                return true;
            }
            // Clearing the first entry makes the next one count as a new first entry, and
            // returning false tells the fragment this entry was rejected.
            firstEntry = null;
            lockFragment.onPatternInput(getString(R.string.please_input_new_password));
            lockFragment.setNotification(getString(R.string.passwords_not_match));
            return false;
        }
    };

    @Override
    public boolean initActionBar() {
        ActionBarHelperNew.setupActionBar(this, getString(R.string.password_lock), true, null);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        lockFragment = new NumberLockFragment();
        // The listener is set before the commit, so onLockViewCreated and checkPassword have it
        // when the fragment calls them.
        lockFragment.setStateListener(stateListener);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, lockFragment).commit();
    }
}
