/*
 * Shows a full-screen lock that hosts a LockViewFragment, titled for fingerprint unlock when
 * LockManager allows it, and keeps the class to return to from "from_class". finish and
 * supportFinishAfterTransition do nothing, and back sends the user to the home screen. The only
 * way out is a correct entry through verifyListener, which calls finishAndReturn and sets the
 * LockManager status. fromClass comes from the starting intent, from a newer intent via
 * onNewIntent, or from saved state after recreation.
 */
package com.cybezo.security.lock;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.zjut.R;

public class LockViewActivity extends BaseActivity {
    private Class<?> fromClass;

    @Override
    public void supportFinishAfterTransition() {
    }

    @Override
    public String getPageName() {
        return LockViewActivity.class.getSimpleName();
    }

    /**
     * Left empty so that finish calls do nothing; finishAndReturn closes the activity through
     * super.finish instead.
     */
    @Override
    public void finish() {

    }

    @Override
    public void onBackPressed() {
        //只要BACK键，就等于HOME
        Intent i = new Intent();
        // Starting the home activity in a new task moves the user away without finishing this
        // activity, so the lock is still there when they come back.
        i.setAction(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    final void finishAndReturn() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_fade_out);
        if (fromClass != null) {
            Intent i = new Intent(this, fromClass);
            // SINGLE_TOP reuses fromClass when it is already on top instead of stacking a second
            // copy.
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        }
    }

    private LockViewFragment.OnLockVerifyListener verifyListener = new LockViewFragment.OnLockVerifyListener() {
        @Override
        public void onVerifyResult(boolean correct) {
            if (correct) {
                finishAndReturn();
            }
            // Status is set on every result: unlocked after a correct entry, locked after a wrong
            // one.
            LockManager.getInstance().setStatus(correct ? LockManager.Status.unlocked : LockManager.Status.locked);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalysisManager.onEvent(this, EventType.APP_PATTERN_LOCK_OPEN);
        setContentView(R.layout.activity_lock_view);
        LockViewFragment viewFragment = new LockViewFragment();
        viewFragment.setVerifyListener(verifyListener);
        // On a fresh start fromClass is read from the intent extra; after recreation the value
        // stored in onSaveInstanceState is used.
        if (savedInstanceState == null) {
            fromClass = (Class<?>) getIntent().getSerializableExtra("from_class");
        } else {
            fromClass = (Class<?>) savedInstanceState.getSerializable("from_class");
        }
        Bundle arguments = new Bundle();
        // When fingerprint unlock is allowed, the titles mention fingerprint and
        // "check_fingerprint" is true for the fragment; otherwise the plain titles go with false.
        if (LockManager.getInstance().canUnlockWithFingerprint()) {
            arguments.putString("lock_title_number", getString(R.string.input_password_or_fingerprint));
            arguments.putString("lock_title_pattern", getString(R.string.input_pattern_password_or_fingerprint));
            arguments.putBoolean("check_fingerprint", true);
        } else {
            arguments.putString("lock_title_number", getString(R.string.please_input_password));
            arguments.putString("lock_title_pattern", getString(R.string.please_input_pattern_password));
            arguments.putBoolean("check_fingerprint", false);
        }
        viewFragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.container,
                viewFragment, "lock_view_tag").commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        fromClass = (Class<?>) getIntent().getSerializableExtra("from_class");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null fromClass is not saved, so after recreation it stays null and finishAndReturn
        // only closes without starting another activity.
        if (fromClass != null) {
            outState.putSerializable("from_class", fromClass);
        }
    }
}
