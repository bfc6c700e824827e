package com.cybezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.base.baseutils.SystemPermissionHelper;
import com.cybezo.net.CybezoOkHttpClient;
import com.cybezo.net.NetUtils;
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.stub.StubServer;
import com.cybezo.zjut.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app as its users do: the server stand-in, the launcher activity, and each activity
 * that the app starts next.
 */
public class AppRun {
    /**
     * The screens started since the app's start, for leaving and coming back to them.
     */
    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /**
     * Starts the stand-in and points the app's server setting at it.
     */
    public static StubServer startServer() throws Exception {
        StubServer server = StubServer.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_url", server.url()).commit();
        return server;
    }

    /**
     * Lets the requests still running end, then stops the stand-in, so that no answer of one test
     * reaches the next.
     */
    public static void stop(StubServer server) throws Exception {
        settle(0);
        server.stop();
        // The screens are not closed between tests: a share link's credentials, dropped when its
        // screen closes, would reach the next test.
        NetUtils.clearShareLinkHeaders();
    }

    /**
     * Starts the manifest's launcher activity with its launch intent.
     */
    public static Activity launch() throws Exception {
        started.clear();
        // The user has given the app the storage permissions that the launcher asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SystemPermissionHelper.PERMISSIONS);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * The user leaves the app (HOME): each of its screens that is on screen stops.
     */
    public static void leaveApp() {
        for (ActivityController<? extends Activity> controller : started) {
            if (((LifecycleOwner) controller.get()).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                controller.pause().stop();
            }
        }
    }

    /**
     * The user comes back to the screen given, from the app's screen above it or from outside.
     */
    public static void returnTo(Activity activity) {
        returnTo(null, activity);
    }

    /**
     * The user comes back to the screen given from the screen from, which it started for a
     * result and which has finished with one.
     */
    public static void returnTo(Activity from, Activity activity) {
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get() == activity) {
                if (((LifecycleOwner) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    controller.pause().stop();
                }
                if (from != null) {
                    shadowOf(activity).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
                }
                controller.restart().resume();
            }
        }
    }

    /**
     * The activity is made anew, with its saved state, as on a change of the device's
     * configuration; the new one.
     */
    public static Activity recreate(Activity activity) {
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get() == activity) {
                return controller.recreate().get();
            }
        }
        throw new AssertionError("Not started: " + activity);
    }

    /**
     * Waits, running the main thread's work, for the app to start an activity, and starts it; null
     * when none is started within ten seconds.
     */
    public static Activity next() throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return start(intent);
            }
            Thread.sleep(20);
        }
        return null;
    }

    /**
     * Runs the main thread's work for the given time, for answers that come from the network.
     */
    public static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        long limit = end + 10_000;
        // After the given time, goes on while a request to the stand-in is still running, so
        // that a slow machine gets the answers too.
        while (System.currentTimeMillis() < end
                || CybezoOkHttpClient.getClient().dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < limit) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the shown view that reads the text, or the nearest tappable view around it.
     */
    public static void tap(Activity activity, String text) {
        View view = shownText(activity.getWindow().getDecorView(), text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * The shown list row that reads the text.
     */
    public static View row(Activity activity, String text) {
        View view = shownText(activity.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View shownText(View root, String text) {
        View found = find(root, text);
        if (found == null) {
            throw new AssertionError("Nothing shown reads " + text);
        }
        return found;
    }

    /**
     * The first shown view below root with that text (a CharSequence) or that id (an Integer).
     */
    public static View find(View root, Object textOrId) {
        if (root.isShown() && (textOrId.equals(root.getId()) || root instanceof TextView && textOrId.toString().contentEquals(((TextView) root).getText()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), textOrId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the row that reads the text in the bottom menu shown over the activity.
     */
    public static void menu(FragmentActivity activity, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BottomSlidingNewDialog && fragment.isAdded()) {
                View root = fragment.getView();
                RecyclerView list = (RecyclerView) root.findViewById(R.id.menu_list);
                for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                    list.scrollToPosition(i);
                    root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
                    root.layout(0, 0, 1080, root.getMeasuredHeight());
                    View row = list.findViewHolderForAdapterPosition(i).itemView;
                    if (text.contentEquals(((TextView) row.findViewById(R.id.menu_text)).getText())) {
                        row.performClick();
                        shadowOf(Looper.getMainLooper()).idle();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("No menu row reads " + text);
    }

    /**
     * The texts of the dialog shown last, each followed by "|"; empty when it is closed.
     */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    public static String texts(View root) {
        StringBuilder texts = new StringBuilder();
        if (root instanceof TextView && root.isShown()) {
            texts.append(((TextView) root).getText()).append('|');
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /**
     * Presses the positive button of the dialog shown last.
     */
    public static void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the app from its launcher and signs in on the login screen; the main screen it
     * reaches.
     */
    public static MainActivity signIn(String account, String password) throws Exception {
        launch();
        Activity login = next();
        ((EditText) login.findViewById(R.id.account)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return (MainActivity) next();
    }

    /**
     * Draws the activity's window into target/screens/name.png.
     */
    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
