package com.cybezo;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.cybezo.stub.StubServer;
import com.cybezo.zjut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the server stand-in, then the app from its launcher activity, signed in
 * on the login screen as a seeded user; each screen reached is drawn to target/screens/.
 * Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            AppRun.launch();
            Activity login = AppRun.next();
            AppRun.screenshot(login, "1-login");
            ((EditText) login.findViewById(R.id.account)).setText(System.getProperty("account", "alice@example.com"));
            ((EditText) login.findViewById(R.id.password)).setText(System.getProperty("password", "alice123"));
            login.findViewById(R.id.login).performClick();
            Activity main = AppRun.next();
            assertTrue("signed in", main instanceof MainActivity);
            AppRun.screenshot(main, "2-main");
        } finally {
            server.stop();
        }
    }
}
