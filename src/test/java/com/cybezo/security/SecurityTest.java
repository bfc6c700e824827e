/*
 * Takes the app lock through its screens under Robolectric. openFromFilesTab signs in as Alice and
 * opens a row near the end of the Files tab, and setLock uses it to set the number lock. The tests
 * then go away and come back with leaveAndReturn, checking whether LockViewActivity starts. Digits
 * are typed by clicking pad views through DIGITS, and afterShake idles the main looper so that the
 * pad takes input again after a wrong entry. The settings activity is kept in a field because
 * leaveAndReturn returns to it and several tests assert that it finishes.
 */
package com.cybezo.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cybezo.AppRun;
import com.cybezo.MainActivity;
import com.cybezo.login.UserLoginActivity;
import com.cybezo.net.NetworkManager;
import com.cybezo.security.lock.LockSettingActivity;
import com.cybezo.security.lock.LockViewActivity;
import com.cybezo.stub.StubServer;
import com.cybezo.zjut.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The app lock, from the Files tab's row to its settings, the lock screen on coming back to the
 * app and the ways through it; the real-name verification agreement.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    /**
     * Indexed by digit value: DIGITS[3] is R.id.tv_3, which is what type reaches for '3' - '0' =
     * 3.
     */
    private static final int[] DIGITS = {R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9};
    private StubServer server;
    /**
     * Set by setLock or by a test itself; leaveAndReturn comes back to this activity.
     */
    private Activity settings;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void stopServer() throws Exception {
        AppRun.stop(server);
    }

    /**
     * Signs in and taps the row of the Files tab's last section.
     */
    private static Activity openFromFilesTab(int row) throws Exception {
        MainActivity main = AppRun.signIn("alice@example.com", "alice123");
        // The Files tab's RecyclerView; its last rows hold the security entries opened here.
        RecyclerView list = main.findViewById(R.id.list);
        // The home's sections come in as their answers do; the last row is the last once they have.
        AppRun.settle(300);
        // Scrolling to the last position lays that row out, so AppRun.tap can find it by its text.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppRun.settle(300);
        AppRun.tap(main, main.getString(row));
        return AppRun.next();
    }

    private static void type(Activity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            // A character outside '0' to '9' gives an index outside DIGITS and throws
            // ArrayIndexOutOfBoundsException.
            activity.findViewById(DIGITS[digit - '0']).performClick();
        }
    }

    /**
     * Lets the shake of a wrong entry end, after which the pad takes digits again.
     */
    private static void afterShake() {
        // Runs the main looper's tasks that fall due within one second of the shadow clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Opens the lock settings and sets the number lock 1234 there.
     */
    private void setLock() throws Exception {
        settings = openFromFilesTab(R.string.password_lock);
        settings.findViewById(R.id.tv_switch_lock).performClick();
        Activity create = AppRun.next();
        // The new code is entered twice in a row, 1234 and then 1234 to confirm, which finishes
        // the create screen.
        type(create, "12341234");
        AppRun.returnTo(settings);
    }

    /**
     * The user leaves the app and comes back to it after the given time.
     */
    private void leaveAndReturn(Duration away) {
        AppRun.leaveApp();
        // Only the shadow clock moves between leaving and returning; that time away is what
        // decides whether the lock shows.
        ShadowSystemClock.advanceBy(away);
        AppRun.returnTo(settings);
    }

    private static String latestDialogText(int id) {
        // Reads a text view of the last dialog shown, such as the loading dialog's message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void numberLockShowsAfterTheChosenDelayAndCountsWrongEntries() throws Exception {
        settings = openFromFilesTab(R.string.password_lock);
        // With no lock set, the switch offers to start one and the change row is disabled.
        assertEquals(settings.getString(R.string.start_use_password), text(settings, R.id.tv_switch_lock));
        assertFalse(settings.findViewById(R.id.tv_change_lock).isEnabled());
        settings.findViewById(R.id.tv_switch_lock).performClick();
        Activity create = AppRun.next();
        // 1234 followed by 5678 do not match, which shows passwords_not_match; after the shake,
        // 12341234 finishes the create screen.
        type(create, "12345678");
        assertEquals(create.getString(R.string.passwords_not_match), text(create, R.id.lock_notification));
        afterShake();
        type(create, "12341234");
        assertTrue(create.isFinishing());
        AppRun.returnTo(settings);
        assertEquals(settings.getString(R.string.close_password), text(settings, R.id.tv_switch_lock));

        // The auto-lock delay is set to one minute in its own screen.
        settings.findViewById(R.id.area_auto_lock).performClick();
        Activity delay = AppRun.next();
        delay.findViewById(R.id.area_minute_1).performClick();
        AppRun.returnTo(settings);
        assertEquals(settings.getString(R.string.time_format_minute, 1), text(settings, R.id.tv_auto_lock_mode));

        // After 30 seconds away nothing starts; after 61 seconds, past the minute, the lock screen
        // starts.
        leaveAndReturn(Duration.ofSeconds(30));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        leaveAndReturn(Duration.ofSeconds(61));
        Activity lock = AppRun.next();
        assertTrue(lock instanceof LockViewActivity);
        // A wrong 9999 counts as error 1 and keeps the lock open; 1234 then closes it and starts
        // LockSettingActivity again.
        type(lock, "9999");
        assertEquals(lock.getString(R.string.tips_lock_password_error_num, 1), text(lock, R.id.lock_notification));
        assertFalse(lock.isFinishing());
        afterShake();
        type(lock, "1234");
        assertTrue(lock.isFinishing());
        assertEquals(LockSettingActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lockIsChangedAndClosedOnlyWithItsPassword() throws Exception {
        setLock();
        // Changing first takes the current code on the settings pad; the change screen then takes
        // the new code 5678 twice, and a dialog confirms it.
        settings.findViewById(R.id.tv_change_lock).performClick();
        AppRun.settle(300);
        type(settings, "1234");
        Activity change = AppRun.next();
        type(change, "56785678");
        AppRun.returnTo(change, settings);
        assertEquals(settings.getString(R.string.password_has_been_modified), latestDialogText(R.id.loading_message));

        // Closing checks against the new code: the old 1234 counts as wrong entry 1, and 5678
        // closes the lock, so ten minutes away later start nothing.
        settings.findViewById(R.id.tv_switch_lock).performClick();
        AppRun.settle(300);
        type(settings, "1234");
        assertEquals(settings.getString(R.string.tips_lock_password_error_num, 1), text(settings, R.id.lock_notification));
        afterShake();
        type(settings, "5678");
        AppRun.settle(300);
        assertEquals(settings.getString(R.string.password_lock_been_closed), latestDialogText(R.id.loading_message));
        assertEquals(settings.getString(R.string.start_use_password), text(settings, R.id.tv_switch_lock));
        leaveAndReturn(Duration.ofMinutes(10));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void backOnTheChangeLockPageReturnsToTheSettings() throws Exception {
        setLock();
        settings.findViewById(R.id.tv_change_lock).performClick();
        AppRun.settle(300);
        // Back while the change pad shows returns to the settings views instead of finishing the
        // activity.
        settings.onBackPressed();
        AppRun.settle(300);
        assertFalse(settings.isFinishing());
        assertTrue(settings.findViewById(R.id.tv_switch_lock).isShown());
    }

    @Test
    public void fingerprintSwitchedOnInTheSettingsUnlocksTheApp() throws Exception {
        // The shadow reports sensor hardware and one enrolled fingerprint, and the package manager
        // reports the feature, so the app finds a usable sensor.
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        setLock();
        settings.findViewById(R.id.area_security_fingerprint).performClick();
        AppRun.settle(300);
        // The switch is checked only after a scan succeeds in the settings.
        sensor.authenticationSucceeds();
        assertTrue(((CompoundButton) settings.findViewById(R.id.switch_fingerprint)).isChecked());

        // Coming back with no time away still starts the lock, whose title offers password or
        // fingerprint; a failed scan counts as error 1.
        leaveAndReturn(Duration.ZERO);
        Activity lock = AppRun.next();
        assertEquals(lock.getString(R.string.input_password_or_fingerprint), text(lock, R.id.lock_title));
        sensor.authenticationFails();
        assertEquals(lock.getString(R.string.tips_fingerprint_error_num, 1), text(lock, R.id.lock_notification));
        runAnimationsOnTheMainThread(lock);
        sensor.authenticationSucceeds();
        // The idle lets the check animation run to its end, after which the lock screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(lock.isFinishing());
    }

    /**
     * The platform runs the lock icon's animations on the render thread, which Robolectric has
     * not: they are moved to the main thread, so that their end is heard.
     */
    private static void runAnimationsOnTheMainThread(Activity lock) {
        // The lock view fragment is found by the tag lock_view_tag, and its first child fragment
        // holds the animations.
        Fragment lockView = ((FragmentActivity) lock).getSupportFragmentManager().findFragmentByTag("lock_view_tag");
        Fragment numberLock = lockView.getChildFragmentManager().getFragments().get(0);
        for (String animation : new String[]{"checkAnimation", "errorAnimation"}) {
            // Each of the two fields wraps a drawable in mDelegateDrawable, on which
            // forceAnimationOnUI is called by reflection; if a name changes, the lookup fails at
            // run time.
            Object compat = ReflectionHelpers.getField(numberLock, animation);
            ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(compat, "mDelegateDrawable"), "forceAnimationOnUI");
        }
    }

    @Test
    public void fiveWrongEntriesWithAutoExitOnLeaveTheApp() throws Exception {
        setLock();
        // Tapping the row toggles the auto-exit switch on.
        settings.findViewById(R.id.area_auto_exit).performClick();
        assertTrue(((CompoundButton) settings.findViewById(R.id.switch_auto_exit)).isChecked());
        leaveAndReturn(Duration.ZERO);
        Activity lock = AppRun.next();
        // Entries 1 to 4 are wrong and each shake is let end; the token is still held after them.
        for (int entry = 1; entry < 5; entry++) {
            type(lock, "0000");
            afterShake();
        }
        assertTrue(NetworkManager.hasToken());
        // The fifth wrong entry signs out, and both the settings and the lock finish, so coming
        // back afterwards starts no lock.
        type(lock, "0000");
        assertFalse(NetworkManager.hasToken());
        assertTrue(settings.isFinishing());
        assertTrue(lock.isFinishing());
        leaveAndReturn(Duration.ZERO);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void forgottenPasswordLeavesTheApp() throws Exception {
        setLock();
        leaveAndReturn(Duration.ZERO);
        Activity lock = AppRun.next();
        // Forgot password opens an alert; its positive button signs out and finishes both screens,
        // and the next launch goes to the login screen.
        lock.findViewById(R.id.lock_forgot_pwd).performClick();
        AppRun.settle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(300);
        assertFalse(NetworkManager.hasToken());
        assertTrue(settings.isFinishing());
        assertTrue(lock.isFinishing());
        AppRun.launch();
        assertTrue(AppRun.next() instanceof UserLoginActivity);
    }

    @Test
    public void realNameVerificationAgreementIsConfirmed() throws Exception {
        Activity verify = openFromFilesTab(R.string.real_name_verify);
        AppRun.settle(300);
        // More than 100 characters of agreement text means it has loaded; the operate button sets
        // RESULT_OK and finishes the screen.
        assertTrue(text(verify, R.id.tv_agreement).length() > 100);
        verify.findViewById(R.id.btn_operate).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertTrue(verify.isFinishing());
    }
}
