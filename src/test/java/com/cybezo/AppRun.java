package com.cybezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.base.baseutils.SystemPermissionHelper;
import com.cybezo.net.CybezoOkHttpClient;
import com.cybezo.stub.StubServer;
import com.cybezo.zjut.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
     * Taps the view that shows the text, through the nearest view (itself or a parent) that
     * listens for clicks; false when no view below root shows it.
     */
    public static boolean clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            View view = root;
            while (!view.hasOnClickListeners()) {
                view = (View) view.getParent();
            }
            view.performClick();
            return true;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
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
