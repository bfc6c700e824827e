/*
 * Signs in through SsoApi and sends ReviewApi actions on review 1 to the StubServer, checking who
 * may pass it. A pass from Bob is refused with action_permission_denied. After the token switches
 * to Alice, the same pass succeeds and the review reads as passed.
 */
package com.cybezo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cybezo.AppRun;
import com.cybezo.net.NetworkException;
import com.cybezo.net.NetworkManager;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.process.review.common.ReviewAction;
import com.cybezo.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProcessApiTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void stopServer() throws Exception {
        AppRun.stop(server);
    }

    private static void signIn(String login, String password) throws Exception {
        NetworkManager.setToken(NetEngine.request(SsoApi.login(login, password)).execute().token);
    }

    @Test
    public void onlyTheReviewerOfTheCurrentStepPassesAReview() throws Exception {
        signIn("bob@example.com", "bob123");
        try {
            // fail() follows execute so a call that does not throw ends the test; its
            // AssertionError is not a NetworkException and passes through the catch.
            NetEngine.request(ReviewApi.reviewAction(1, ReviewAction.Pass.value, "")).execute();
            fail();
        } catch (NetworkException e) {
            assertEquals(NetworkException.NetExcep.action_permission_denied, e.getExceptionType());
        }

        // Signing in again replaces Bob's token, so the next request goes out as Alice.
        signIn("alice@example.com", "alice123");
        NetEngine.request(ReviewApi.reviewAction(1, ReviewAction.Pass.value, "Fine")).execute();
        // reviewInfo reads the state back after the pass, so the check covers what the server
        // stored.
        assertEquals("passed", NetEngine.request(ReviewApi.reviewInfo(1)).execute().review.state);
    }
}
