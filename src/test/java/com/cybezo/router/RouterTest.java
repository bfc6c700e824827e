/*
 * Sends intents straight to RouterActivity under Robolectric and checks which activity the router
 * starts and with what extras. route aims any intent at the router and returns the next started
 * activity. share writes a real file into the app's files dir and routes an ACTION_SEND of it,
 * which opens ExternalUploadActivity. The upload tests then use pick to choose a folder or a cloud
 * file, go back to the upload screen and upload. Afterwards they read server.store to see what
 * arrived, and use recentLocations to read the recent-folder rows. A fresh server, an empty upload
 * history and granted permissions come from the @Before for each test.
 */
package com.cybezo.router;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cybezo.AppRun;
import com.cybezo.MainActivity;
import com.cybezo.api.FileFolderApi;
import com.cybezo.api.MessageApi;
import com.cybezo.api.SsoApi;
import com.cybezo.base.baseutils.SystemPermissionHelper;
import com.cybezo.folderlist.recentlist.RecentListFragment;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.login.UserLoginActivity;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.UpdateResponse;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.net.NetworkManager;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.process.share.ReceiverShareInfoActivity;
import com.cybezo.search.SearchActivity;
import com.cybezo.stub.StubServer;
import com.cybezo.upload.external.ExternalUploadActivity;
import com.cybezo.upload.external.processor.ExtersionHistoryProcessor;
import com.cybezo.zjut.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher's routes: shortcuts, a message, links (also one kept while signing in), a
 * third-party sign-in, an update, and files other apps share, which go to the "Upload to Cybezo"
 * screen and up into the folder chosen there.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterTest {
    /**
     * Set anew per test; the tests both read and change its store directly.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // The app talks to this server for the whole test; stopServer ends it.
        server = AppRun.startServer();
        // The recent-location history starts empty, so a test's first share lists only Personal
        // files, as the first upload test asserts.
        ExtersionHistoryProcessor.clearHistory(RuntimeEnvironment.getApplication());
        // Permissions are granted up front so that routes go to their pages; the update test
        // denies them to show that the router then detours to the login screen's permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SystemPermissionHelper.PERMISSIONS);
    }

    @After
    public void stopServer() throws Exception {
        AppRun.stop(server);
    }

    private static Activity route(Intent intent) throws Exception {
        // The intent keeps its action, data and extras; only its component is set to
        // RouterActivity, with the application as context.
        AppRun.start(intent.setClass(RuntimeEnvironment.getApplication(), RouterActivity.class));
        return AppRun.next();
    }

    /**
     * Another app shares the file: the "Upload to Cybezo" screen.
     */
    private static Activity share(String name, String text) throws Exception {
        // The file is written under getFilesDir so that a file Uri to it can be read; its byte
        // count is the size the server records, 11 for "shared text".
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        // ACTION_SEND with EXTRA_STREAM and a text/plain type is the intent the router gets when
        // another app shares one file.
        Activity upload = route(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)).setType("text/plain"));
        // The settle lets the upload screen load its recent locations before callers read them.
        AppRun.settle(300);
        return upload;
    }

    private static List<String> recentLocations(Activity upload) {
        // Only rows that are laid out are read, in their order on screen from top to bottom.
        RecyclerView list = upload.findViewById(R.id.location_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.selected_name)).getText().toString());
        }
        return names;
    }

    /**
     * Picks the named row of a folder or file picker: a file is picked at once, a folder opens.
     */
    private static Activity pick(Activity from, int button, String... names) throws Exception {
        // The button starts the picker; each name is tapped after a settle, so the rows of the
        // folder opened by the previous tap have loaded. With no names, the picker is returned
        // just as opened.
        from.findViewById(button).performClick();
        Activity picker = AppRun.next();
        for (String name : names) {
            AppRun.settle(1000);
            AppRun.tap(picker, name);
        }
        return picker;
    }

    @Test
    public void sharedFileGoesUpIntoTheChosenFolderWhichThenComesFirst() throws Exception {
        AppRun.signIn("alice@example.com", "alice123");
        Activity upload = share("shared.txt", "shared text");
        assertTrue(upload instanceof ExternalUploadActivity);
        // With an empty history, the only recent location is Personal files.
        assertEquals(List.of("Personal files"), recentLocations(upload));

        // Picking Engineering docs opens it, operator_select chooses that folder, and the test
        // goes back to the upload screen.
        Activity picker = pick(upload, R.id.choose_other_location, "Engineering docs");
        AppRun.settle(1000);
        picker.findViewById(R.id.operator_select).performClick();
        AppRun.returnTo(picker, upload);
        upload.findViewById(R.id.btn_upload).performClick();
        AppRun.settle(1000);
        // The upload ends the upload screen; two activities follow, and the second one taken is
        // the folder screen, opened at folder 200.
        assertTrue(upload.isFinishing());
        AppRun.next();
        Activity folder = AppRun.next();
        AppRun.settle(2000);
        assertEquals(200, ((SpaceLocation) folder.getIntent().getSerializableExtra("spaceLocation")).getFolderId());
        // The upload is the newest row in files: shared.txt under parent 200, with size 11, the
        // byte length of "shared text".
        JsonObject file = server.store.list("files").get(server.store.list("files").size() - 1);
        assertEquals("shared.txt", file.get("name").getAsString());
        assertEquals(200, file.get("parent_folder_id").getAsLong());
        assertEquals(11, file.get("size").getAsLong());

        // A second share lists Engineering docs before Personal files: the folder used last comes
        // first.
        assertEquals(List.of("Engineering docs", "Personal files"), recentLocations(share("shared.txt", "again")));
    }

    @Test
    public void sharedFileBecomesANewVersionOfTheCloudFileChosen() throws Exception {
        AppRun.signIn("alice@example.com", "alice123");
        // "the new plan" is 12 bytes, the size checked on the cloud file at the end.
        Activity upload = share("plan.txt", "the new plan");
        AppRun.tap(upload, upload.getString(R.string.update_new_version));
        AppRun.settle(300);
        // In update-version mode, uploading with no cloud file chosen yet only gives the
        // please_select_file toast.
        upload.findViewById(R.id.btn_upload).performClick();
        assertEquals(upload.getString(R.string.please_select_file), ShadowToast.getTextOfLatestToast());

        // plan.txt inside Engineering docs is file 2002 in the store.
        Activity picker = pick(upload, R.id.choose_file, "Engineering docs", "plan.txt");
        AppRun.returnTo(picker, upload);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        upload.findViewById(R.id.btn_upload).performClick();
        AppRun.next();
        AppRun.next();
        AppRun.settle(2000);
        // File 2002 keeps its id but gets the new size and a version key other than its seeded
        // v2002-1, so the share became a new version, not a new file.
        JsonObject plan = server.store.find("files", 2002);
        assertEquals(12, plan.get("size").getAsLong());
        assertTrue(!"v2002-1".equals(plan.get("file_version_key").getAsString()));
    }

    @Test
    public void recentFolderThatIsGoneIsDroppedWithAMessage() throws Exception {
        AppRun.signIn("alice@example.com", "alice123");
        // The folder's info is fetched while it still exists, so the history holds a real
        // SpaceLocation; the folder is then removed from the store, while the history still lists
        // it.
        FolderItem docs = NetEngine.request(FileFolderApi.getFolderInfo(200)).execute();
        ExtersionHistoryProcessor.addRecentLocation(RuntimeEnvironment.getApplication(), new SpaceLocation(docs));
        server.store.list("folders").remove(server.store.find("folders", 200));
        Activity upload = share("shared.txt", "shared text");
        assertEquals(List.of("Engineering docs", "Personal files"), recentLocations(upload));

        // Uploading to the missing folder gives the file_not_exist_and_rechoose toast and drops it
        // from the list; the screen stays open, and a later share no longer offers it.
        AppRun.tap(upload, "Engineering docs");
        upload.findViewById(R.id.btn_upload).performClick();
        AppRun.settle(1000);
        assertEquals(upload.getString(R.string.file_not_exist_and_rechoose), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Personal files"), recentLocations(upload));
        assertTrue(!upload.isFinishing());
        assertEquals(List.of("Personal files"), recentLocations(share("shared.txt", "again")));
    }

    @Test
    public void shortcutsOpenTheirPages() throws Exception {
        AppRun.signIn("alice@example.com", "alice123");
        // The common_use shortcut opens the main screen on the Quick access tab.
        MainActivity quickAccess = (MainActivity) route(new Intent("com.cybezo.zjut.shortcut.common_use"));
        assertTrue(quickAccess.findViewById(R.id.tab_quick_access).isSelected());

        // recent_use also selects Quick access, then starts SearchActivity with RecentListFragment
        // named in its page extra.
        MainActivity recent = (MainActivity) route(new Intent("com.cybezo.zjut.shortcut.recent_use"));
        assertTrue(recent.findViewById(R.id.tab_quick_access).isSelected());
        Activity recentList = AppRun.next();
        assertTrue(recentList instanceof SearchActivity);
        assertEquals(RecentListFragment.class.getName(), recentList.getIntent().getStringExtra("page"));
    }

    @Test
    public void messageAndLinkOpenTheirShares() throws Exception {
        AppRun.signIn("bob@example.com", "bob123");
        // Bob's first share_link message from page 1 is routed as a message extra; the router
        // passes the same message on to the share screen.
        Message share = NetEngine.request(MessageApi.getMessages(MessageType.share_link, 1)).execute().messages.get(0);
        Activity fromMessage = route(new Intent().putExtra("message", share));
        assertTrue(fromMessage instanceof ReceiverShareInfoActivity);
        assertEquals(share.getId(), ((Message) fromMessage.getIntent().getSerializableExtra("message")).getId());

        // A share link reaches the share screen with its last path segment as the unique_name
        // extra.
        Activity fromLink = route(new Intent(Intent.ACTION_VIEW, Uri.parse("zjut://share/pr0jects")));
        assertTrue(fromLink instanceof ReceiverShareInfoActivity);
        assertEquals("pr0jects", fromLink.getIntent().getStringExtra("unique_name"));
    }

    @Test
    public void linkOpenedBeforeSigningInOpensOnceSignedIn() throws Exception {
        // Signed out, the link routes to the login screen, which the test uses to sign Bob in.
        Activity login = route(new Intent(Intent.ACTION_VIEW, Uri.parse("zjut://share/pr0jects")));
        ((TextView) login.findViewById(R.id.account)).setText("bob@example.com");
        ((TextView) login.findViewById(R.id.password)).setText("bob123");
        login.findViewById(R.id.login).performClick();
        // The share opens over the main screen: the last started comes first.
        assertEquals("pr0jects", AppRun.next().getIntent().getStringExtra("unique_name"));
        assertTrue(AppRun.next() instanceof MainActivity);

        // A later plain launch starts only the main screen, so the link was kept for a single
        // opening.
        AppRun.launch();
        assertTrue(AppRun.next() instanceof MainActivity);
        assertNull(AppRun.next());
    }

    @Test
    public void thirdPartySignInLinkSignsInWithItsToken() throws Exception {
        // Carol's token comes from a direct SSO login, and setToken(null) then drops it so the app
        // starts signed out.
        String token = NetEngine.request(SsoApi.login("carol@example.com", "carol123")).execute().token;
        NetworkManager.setToken(null);
        String loginInfo = URLEncoder.encode("{\"token\":\"" + token + "\"}", "UTF-8");
        Activity login = route(new Intent(Intent.ACTION_VIEW, Uri.parse("zjutlogin://auth?loginInfo=" + loginInfo)));
        assertTrue(login instanceof UserLoginActivity);
        // The login screen signs in with that token and starts the main screen; afterwards the
        // token held and the cached user are both Carol's.
        assertTrue(AppRun.next() instanceof MainActivity);
        assertEquals(token, NetworkManager.getToken());
        assertEquals("carol@example.com", AppDataCache.getUserInfo().login);
    }

    @Test
    public void updateOpensItsDownloadAndMissingPermissionsAreAskedForOnTheLoginScreen() throws Exception {
        AppRun.signIn("alice@example.com", "alice123");
        // Only download_url is set; the router starts a VIEW intent for it, read here from the
        // application's started activities rather than through AppRun.
        UpdateResponse update = new UpdateResponse();
        update.download_url = server.url() + "app.apk";
        AppRun.start(new Intent().setClass(RuntimeEnvironment.getApplication(), RouterActivity.class).putExtra("apk_update", update));
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(update.download_url, download.getDataString());

        // With permissions denied, even a shortcut lands on the login screen, which requests
        // exactly SystemPermissionHelper.PERMISSIONS.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(SystemPermissionHelper.PERMISSIONS);
        Activity login = route(new Intent("com.cybezo.zjut.shortcut.common_use"));
        assertTrue(login instanceof UserLoginActivity);
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        assertArrayEquals(SystemPermissionHelper.PERMISSIONS, request.requestedPermissions);
        // Given, the start goes on: the user is still signed in, so the shortcut opens its page.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SystemPermissionHelper.PERMISSIONS);
        // The grant result is delivered by hand; the intent the login screen starts is then routed
        // again and opens Quick access, and the login screen finishes.
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(route(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).findViewById(R.id.tab_quick_access).isSelected());
        assertTrue(login.isFinishing());
    }
}
