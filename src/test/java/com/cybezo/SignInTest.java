/*
 * Goes from the launcher into the login screen with AppRun, types into its account and password
 * fields, and checks where each sign-in attempt leads. A good sign-in must reach MainActivity,
 * finish the login screen and store the contact. A second launch then skips the login screen. An
 * empty field is refused with a toast, and a wrong password leaves no next screen and no token.
 */
package com.cybezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.cybezo.login.UserLoginActivity;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.net.NetworkManager;
import com.cybezo.stub.StubServer;
import com.cybezo.zjut.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void stopServer() throws Exception {
        AppRun.stop(server);
    }

    /**
     * Fills both fields and clicks the login button; the caller checks the outcome afterwards.
     */
    private static void signIn(Activity login, String account, String password) {
        ((EditText) login.findViewById(R.id.account)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    @Test
    public void signInReachesMainAndTheTokenIsKept() throws Exception {
        AppRun.launch();
        Activity login = AppRun.next();
        assertTrue(login instanceof UserLoginActivity);

        signIn(login, "bob@example.com", "bob123");
        assertTrue(AppRun.next() instanceof MainActivity);
        assertTrue(login.isFinishing());
        // The signed-in user's display name is read back from the contact SettingProvider stores.
        assertEquals("Bob Member", SettingProvider.getContact(RuntimeEnvironment.getApplication()).name);

        // This launch goes straight to MainActivity, which shows the earlier sign-in is kept
        // across launches.
        AppRun.launch();
        assertTrue(AppRun.next() instanceof MainActivity);
    }

    @Test
    public void emptyFieldAndWrongPasswordAreRefused() throws Exception {
        AppRun.launch();
        Activity login = AppRun.next();

        // Each empty field gives its own string-resource toast. Only the latest toast is compared,
        // so each check must directly follow its own attempt.
        signIn(login, "", "bob123");
        assertEquals(login.getString(R.string.please_enter_account), ShadowToast.getTextOfLatestToast());
        signIn(login, "bob@example.com", "");
        assertEquals(login.getString(R.string.please_enter_psw), ShadowToast.getTextOfLatestToast());

        // The wrong password gets a settle step before the toast check; afterwards no activity has
        // started and NetworkManager holds no token.
        signIn(login, "bob@example.com", "wrong");
        AppRun.settle(1500);
        assertEquals("Wrong account or password", ShadowToast.getTextOfLatestToast());
        assertNull(AppRun.next());
        assertTrue(!NetworkManager.hasToken());
    }
}
