/*
 * Walks the Files tab of MainActivity through Robolectric against a stub server started per test.
 * Tests seed or alter the server's store before or during a test, then check both the screens and
 * the store. The tab's pages sit in a fragment stack under the fragment tagged with the tab's id:
 * page() returns that fragment's view and top() the current page fragment. signIn must run first,
 * since it sets main, which both of these read. Views are found by exact text or content
 * description and tapped through their nearest clickable ancestor, after which the main looper is
 * settled. Dialogs come from ShadowDialog and are measured and laid out at a fixed size, so their
 * menu lists bind rows that pick() and menuRows() can reach by scrolling.
 */
package com.cybezo.folders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.AppRun;
import com.cybezo.CybezoRedirector;
import com.cybezo.MainActivity;
import com.cybezo.api.FileFolderApi;
import com.cybezo.comments.file.FileCommentActivity;
import com.cybezo.copymove.CopyMoveActivity;
import com.cybezo.department.space.DepartmentSpaceFragment;
import com.cybezo.folderlist.browser.NoPermissionFolderBrowserActivity;
import com.cybezo.folderlist.folderpage.CollabExternalFolderFragment;
import com.cybezo.folderlist.folderpage.CollaberFolderFragment;
import com.cybezo.folderlist.folderpage.PersonalFolderFragment;
import com.cybezo.folderlist.folderpage.TrashFolderFragment;
import com.cybezo.folderlist.folderpage.folderdetail.FolderDetailFragment;
import com.cybezo.folderlist.home.HomeFolderStackFragment;
import com.cybezo.folderlist.item.ItemLabelActivity;
import com.cybezo.folderlist.item.ItemPropertyActivity;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.item.FolderItem;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.preview.PreviewBrowserActivity;
import com.cybezo.preview.exportfile.FileDownloadActivity;
import com.cybezo.process.review.ReviewListActivity;
import com.cybezo.process.review.ReviewSubmitActivity;
import com.cybezo.search.SearchActivity;
import com.cybezo.stub.StubServer;
import com.cybezo.zjut.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Files tab as a signed-in user goes through it: the home page, the personal, collaboration
 * and external spaces, folder detail with its tabs, the department space, the folder browser of
 * reviewers, the items' "more" menu as the permissions allow it, and creating folders and online
 * documents.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class FilesTabTest {
    private StubServer server;
    /**
     * Set only by signIn; page(), top() and the result hand-backs all need it.
     */
    private MainActivity main;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void stopServer() throws Exception {
        AppRun.stop(server);
    }

    @Test
    public void homeShowsEachSpaceWithItsCountAndOpensIt() throws Exception {
        // User 1 gets a "collab" bookmark in the store before signing in, so the home page loads
        // it.
        signInWithCollabSpaceMarked();
        List<String> home = texts(page());
        // Each of these texts must show somewhere on the home page.
        for (String shown : new String[]{"Search files", "New folder", "Upload file", "My company", "Engineering", "1 items",
                "Personal files", "2 items", "My collaborations", "1 folders", "Shared by other companies", "Partner Co", "Offline files", "Trash"}) {
            assertTrue(shown + " in " + home, home.contains(shown));
        }
        // The department is on quick access, so its row offers to remove it.
        assertEquals("Remove from quick access", home.get(home.indexOf("Engineering") + 3));
        tap(page(), "Remove from quick access");
        // bookmark() reads the store, so null means the server deleted user 1's department
        // bookmark.
        assertEquals(null, bookmark(1, "department"));
        home = texts(page());
        // After the tap the row's label flips to "Add to quick access", with the department name
        // still three texts before it.
        assertEquals("Add to quick access", home.get(home.indexOf("Engineering") + 3));
        // Both spaces are on quick access, and the personal space's page reads it so: its mark removes it.
        assertEquals("Remove from quick access", home.get(home.indexOf("Personal files") + 2));
        assertEquals("Remove from quick access", home.get(home.indexOf("My collaborations") + 2));
        tap(page(), "Personal files");
        // "marked" is matched by content description; it is the personal page's quick-access
        // toggle. Because the page reads the space as already bookmarked, the tap removes the
        // bookmark.
        tap(page(), "marked");
        assertEquals(null, bookmark(1, "own"));
        main.onBackPressed();
        AppRun.settle(500);

        tap(page(), "Trash");
        // After back returns to the home page, its Trash row opens the trash page on the tab's
        // stack.
        assertTrue(top() instanceof TrashFolderFragment);
    }

    @Test
    public void collaborationSpaceListsTheSharedFoldersAndOpensThem() throws Exception {
        // User 2 sees folder 300 among the collaboration space's folders. Opening it shows a
        // folder detail listing shared.txt.
        signIn("bob@example.com", "bob123");
        tap(page(), "My collaborations");
        assertTrue(top() instanceof CollaberFolderFragment);
        tap(page(), "Shared plans");
        assertTrue(top() instanceof FolderDetailFragment);
        assertTrue(texts(page()).contains("shared.txt"));
    }

    @Test
    public void collaborationSpaceMarkFollowsItsRemovalFromQuickAccess() throws Exception {
        signInWithCollabSpaceMarked();
        tap(page(), "My collaborations");
        // The quick-access tab is reached by its tab id. The space is removed there from its row
        // and confirmed, and the test then returns to Files.
        main.findViewById(R.id.tab_quick_access).performClick();
        AppRun.settle(1000);
        tap(AppRun.row(main, "My collaborations"), "Remove from quick access");
        AppRun.confirm();
        AppRun.settle(1000);
        assertEquals(null, bookmark(1, "collab"));
        main.findViewById(R.id.tab_files).performClick();
        AppRun.settle(1000);
        // Back on the page, its mark reads the space as not on quick access, so it adds it again.
        tap(page(), "marked");
        assertNotNull(bookmark(1, "collab"));
    }

    @Test
    public void externalSpaceListsThePartnersFolders() throws Exception {
        signIn("alice@example.com", "alice123");
        tap(page(), "Partner Co");
        assertTrue(top() instanceof CollabExternalFolderFragment);
        // The space's page is titled with the partner's name.
        assertEquals("Partner Co", ((TextView) page().findViewById(R.id.action_title)).getText().toString());
        tap(page(), "Partner folder");
        assertTrue(top() instanceof FolderDetailFragment);
        // Two back presses leave the folder and then the space's page, reaching home.
        main.onBackPressed();
        main.onBackPressed();
        AppRun.settle(500);
        assertTrue(texts(page()).contains("Shared by other companies"));
    }

    @Test
    public void externalSpacePickedInAFoldersTitleMenuGoesBackToItsPage() throws Exception {
        signIn("alice@example.com", "alice123");
        tap(page(), "Partner Co");
        tap(page(), "Partner folder");
        // Tapping the folder's title opens a dialog of its locations, from which the space is
        // picked.
        tap(page().findViewById(R.id.action_title), "Partner folder");
        tap(dialog(), "Partner Co");
        assertTrue(top() instanceof CollabExternalFolderFragment);
        // The space's page is the one opened first, so back goes home, not to the folder.
        main.onBackPressed();
        AppRun.settle(500);
        assertTrue(texts(page()).contains("Shared by other companies"));
    }

    @Test
    public void externalSpaceWithoutFoldersShowsItIsEmpty() throws Exception {
        signIn("alice@example.com", "alice123");
        // The partner stops sharing the folder after the home page was shown.
        server.store.list("collaborators").remove(server.store.find("collaborators", 5));
        tap(page(), "Partner Co");
        // Only the top page's view is searched, so home texts underneath cannot match.
        List<String> shown = texts(top().getView());
        assertTrue(shown.toString(), shown.contains("This folder is empty"));
        assertFalse(shown.contains("Partner folder"));
    }

    @Test
    public void personalSpaceSortsAndGoesOnQuickAccess() throws Exception {
        // Two root files for user 2, the second modified 900000 ms (15 minutes) later. Default
        // order is newest first, and "By name" sorts alphabetically.
        addFile(2, 0, "a-old.txt", 1700000000000L);
        addFile(2, 0, "b-new.txt", 1700000900000L);
        signIn("bob@example.com", "bob123");
        tap(page(), "Personal files");
        assertTrue(top() instanceof PersonalFolderFragment);
        assertOrder("Bob files", "b-new.txt", "a-old.txt");

        top().getView().findViewById(R.id.search_sort).performClick();
        AppRun.settle(500);
        tap(dialog(), "By name");
        assertOrder("Bob files", "a-old.txt", "b-new.txt");

        // Two taps on the mark create and then delete user 2's "own" bookmark.
        tap(page(), "marked");
        assertNotNull(bookmark(2, "own"));
        tap(page(), "marked");
        assertEquals(null, bookmark(2, "own"));
    }

    @Test
    public void personalSpaceDeletesTheSelectedItems() throws Exception {
        JsonObject file = addFile(2, 0, "old.txt", 1700000000000L);
        JsonObject other = addFile(2, 0, "older.txt", 1600000000000L);
        signIn("bob@example.com", "bob123");
        tap(page(), "Personal files");
        // The sort button's dialog also offers "Select", which starts multi-selection.
        top().getView().findViewById(R.id.search_sort).performClick();
        AppRun.settle(500);
        tap(dialog(), "Select");
        tap(row(page(), "old.txt"), "old.txt");
        tap(row(page(), "older.txt"), "older.txt");
        assertTrue(texts(page()).contains("2 selected"));
        // "Delete" is looked for in the whole window, since the selection bar lies outside page().
        tap(main.getWindow().getDecorView(), "Delete");
        assertTrue(texts(dialog()).contains("They stay in the trash for 30 days"));
        tap(dialog(), "Delete");
        // addFile returned the stored objects, so their in_trash flags can be read directly.
        assertTrue(file.get("in_trash").getAsBoolean() && other.get("in_trash").getAsBoolean());
        assertFalse(texts(page()).contains("old.txt") || texts(page()).contains("older.txt"));
        assertTrue(texts(page()).contains("Bob files"));
        // The deleted items leave the selection.
        assertTrue(texts(page()).toString(), texts(page()).contains("0 selected"));
    }

    @Test
    public void folderDetailListsItsItemsActsOnThemAndShowsTheActivity() throws Exception {
        signIn("alice@example.com", "alice123");
        openProjects();
        assertTrue(top() instanceof FolderDetailFragment);
        // Tabs come first, then folders before files: Drafts, then photo.png and report.txt.
        assertOrder("Files", "Activity", "Collaborators", "Drafts", "photo.png", "report.txt");

        itemMenu("report.txt", "Delete");
        tap(dialog(), "Delete");
        // File 1001 is report.txt.
        assertTrue(server.store.find("files", 1001).get("in_trash").getAsBoolean());
        assertFalse(texts(page()).contains("report.txt"));

        tap(page(), "Activity");
        assertTrue(texts(page()).toString(), texts(page()).contains("report.txt"));
        // Who did it is a colleague, whose details come from the server.
        tap(page(), "Alice Admin");
        // The actor's detail is a separate activity that shows the colleague's email once it has
        // loaded.
        Activity actor = AppRun.next();
        AppRun.settle(1000);
        assertTrue(texts(actor.getWindow().getDecorView()).contains("alice@example.com"));
        // The folder's own menu hands what it does not do itself to the Files tab.
        tap(page(), "more");
        pick("Rename");
        // The Rename started from the folder's own menu opens with folder 100 itself as its
        // ItemInfo.
        assertEquals(100, ((FolderItem) shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getSerializableExtra("ItemInfo")).id);
        tap(page(), "Files");
        tap(page(), "Drafts");
        assertTrue(texts(page()).contains("notes.txt"));
    }

    @Test
    public void folderGoneSinceTheMessageSaysSoAndGoesBack() throws Exception {
        signIn("bob@example.com", "bob123");
        // Folder 300 is trashed before the message is opened. The browser must then show the
        // no-permission dialog, which finishes it on "Got it".
        server.store.find("folders", 300).addProperty("in_trash", true);
        main.findViewById(R.id.tab_messages).performClick();
        AppRun.settle(1000);
        tap(main.getWindow().getDecorView(), "Collaboration");
        Activity browser = AppRun.next();
        AppRun.settle(1000);
        assertTrue(browser instanceof NoPermissionFolderBrowserActivity);
        assertTrue(texts(dialog()).contains("No permission, or it has been deleted"));
        tap(dialog(), "Got it");
        assertTrue(browser.isFinishing());
    }

    @Test
    public void departmentSpaceShowsItsFilesAndMembersAndFindsAMember() throws Exception {
        signIn("alice@example.com", "alice123");
        tap(page(), "Engineering");
        assertTrue(top() instanceof DepartmentSpaceFragment);
        // The department page lists its Files tab, then its subfolder Design and its docs folder.
        assertOrder("Files", "Design", "Engineering docs");
        tap(page(), "Members 3");
        assertOrder("All members", "Alice Admin", "Manager", "Bob Member", "Erin Designer");
        // The "Direct members" filter drops the member who is only in a subdepartment and counts
        // 2.
        tap(page(), "Filter");
        pick("Direct members");
        assertOrder("Members 2", "Direct members", "Alice Admin", "Bob Member");
        assertFalse(texts(page()).contains("Erin Designer"));

        tap(page(), "Search members");
        Activity search = AppRun.next();
        // The member search runs from its own activity, through the IME search action.
        EditText keyword = (EditText) search.findViewById(R.id.search_edit);
        keyword.setText("erin");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.settle(1000);
        List<String> found = texts(search.getWindow().getDecorView());
        assertTrue(found.toString(), found.contains("Erin Designer"));
        assertFalse(found.contains("Bob Member"));
    }

    @Test
    public void departmentMembersThatFailToLoadStopTheLoadingAndShowTheList() throws Exception {
        signIn("alice@example.com", "alice123");
        tap(page(), "Engineering");
        // The server goes away before the members are asked for.
        server.stop();
        tap(page(), "Members 3");
        // Tab 1 of the department page is its members tab.
        View members = ((DepartmentSpaceFragment) top()).getTabFragments().get(1).getView();
        assertFalse(((SwipeRefreshLayout) members.findViewById(R.id.refresh_layout)).isRefreshing());
        assertEquals(View.GONE, members.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void reviewerBrowsesTheFolderOfAnApprovalAndPreviewsItsFiles() throws Exception {
        JsonObject specs = new JsonObject();
        specs.addProperty("type", "folder");
        specs.addProperty("name", "Specs");
        specs.addProperty("parent_folder_id", 200);
        specs.add("full_space", server.store.find("folders", 200).get("full_space"));
        // Specs is a new folder under 200, given the same full_space as 200, with draft.txt inside
        // it owned by user 1.
        addFile(1, server.store.add("folders", specs).get("id").getAsLong(), "draft.txt", 1700000000000L);
        // Carol, of another department, reviews the approval of Engineering's folder and of Bob's todo.txt.
        JsonObject approval = server.store.find("approvals", 1);
        // Approval 1 is given user 3 as its only reviewer, and folder 200 and file 1101 as its
        // files.
        approval.add("reviewers", JsonParser.parseString("[{\"id\": 3}]"));
        approval.add("_files", JsonParser.parseString("[{\"id\": 200, \"type\": \"folder\"}, {\"id\": 1101, \"type\": \"file\"}]"));
        signIn("carol@example.com", "carol123");
        CybezoRedirector.openApproval(main, 1);
        Activity page = AppRun.next();
        AppRun.settle(1000);
        // Bob's file of the approval shows its size and opens in its preview.
        assertTrue(AppRun.texts(AppRun.row(page, "todo.txt")).contains("|22 B|"));
        tap(page.getWindow().getDecorView(), "todo.txt");
        PreviewBrowserActivity file = (PreviewBrowserActivity) AppRun.next();
        AppRun.settle(2000);
        View shown = ((Fragment) file.getPreviewFragment(file.getCurrentItem()).getCurrentPreviewable()).getView();
        // The preview loads the file's download address with its version key and the review's id.
        assertEquals(server.url() + "files/1101/download?version_key=v1101-1&review_id=1", shadowOf((WebView) shown).getLastLoadedUrl());
        file.finish();
        tap(page.getWindow().getDecorView(), "Engineering docs");
        Activity browser = AppRun.next();
        AppRun.settle(1000);
        // The browser's folder page lists its subfolder before its files.
        assertOrder(browser, "Engineering docs", "Specs", "plan.txt", "spec.pdf");
        // The text opens in its web page at the address that the review opens to its reviewer.
        tap(browser.getWindow().getDecorView(), "plan.txt");
        PreviewBrowserActivity preview = (PreviewBrowserActivity) AppRun.next();
        AppRun.settle(2000);
        View web = ((Fragment) preview.getPreviewFragment(preview.getCurrentItem()).getCurrentPreviewable()).getView();
        assertEquals(server.url() + "files/2002/download?version_key=v2002-1&review_id=1", shadowOf((WebView) web).getLastLoadedUrl());
        // Its use is marked, and the preview stays.
        assertEquals("", AppRun.dialogText());
        preview.finish();
        tap(browser.getWindow().getDecorView(), "Specs");
        // Tapping the subfolder opens it in the same browser, listing the file added above.
        assertOrder(browser, "Specs", "draft.txt");
    }

    @Test
    public void browserRefusesToPreviewWithoutThePermission() throws Exception {
        // Erin only uploads into the collaboration folder that she reviews something of.
        signInAsCollabUploader();
        // As an uploader only, user 5 is refused a preview with a toast, and no activity starts.
        Activity browser = browseForReview(300, 1);
        tap(browser.getWindow().getDecorView(), "shared.txt");
        assertEquals("You have no permission to preview this file", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Once she reviews the approval of the folder, she previews its files.
        JsonObject approval = server.store.find("approvals", 1);
        // After user 5 is made reviewer of approval 1 covering folder 300, a newly opened browser
        // lets the same tap start the preview.
        approval.add("reviewers", JsonParser.parseString("[{\"id\": 5}]"));
        approval.add("_files", JsonParser.parseString("[{\"id\": 300, \"type\": \"folder\"}]"));
        tap(browseForReview(300, 1).getWindow().getDecorView(), "shared.txt");
        assertEquals(PreviewBrowserActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void browserRecreatedKeepsOneFolderPage() throws Exception {
        signInAsCollabUploader();
        // The screen is turned: the browser is made again and opens the folder again.
        Activity browser = AppRun.recreate(browseForReview(300, 1));
        AppRun.settle(1000);
        assertTrue(texts(browser.getWindow().getDecorView()).contains("shared.txt"));
        // The folder's page shown again is the one page of the browser, so back closes it.
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void itemMenuLocksUnlocksAndRenamesAFileAndLabelsAFolder() throws Exception {
        signIn("alice@example.com", "alice123");
        openProjects();
        itemMenu("report.txt", "Lock");
        tap(dialog(), "Lock");
        // A lock stores the locking user (1) on the file; unlocking removes the property
        // altogether.
        assertEquals(1, server.store.find("files", 1001).get("_lock_user_id").getAsLong());
        assertEquals("File locked", ShadowToast.getTextOfLatestToast());
        itemMenu("report.txt", "Unlock");
        tap(dialog(), "Unlock");
        assertFalse(server.store.find("files", 1001).has("_lock_user_id"));

        itemMenu("report.txt", "Rename");
        Activity rename = AppRun.next();
        ((EditText) rename.findViewById(R.id.rename_input)).setText("summary.txt");
        tap(rename.getWindow().getDecorView(), "Save");
        assertEquals("summary.txt", server.store.find("files", 1001).get("name").getAsString());
        // The rename screen's result is handed to main by hand, and only then does the page show
        // the new name.
        shadowOf(main).receiveResult(rename.getIntent(), shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        AppRun.settle(500);
        assertTrue(texts(page()).contains("summary.txt"));

        // A folder's labels, shown on its row once saved.
        itemMenu("Drafts", "Labels");
        Activity labels = AppRun.next();
        ((EditText) labels.findViewById(R.id.label_input)).setText("q3, plans");
        tap(labels.getWindow().getDecorView(), "Save");
        // The input "q3, plans" is split at the comma and trimmed into two tags, kept in order.
        assertEquals("[{\"name\":\"q3\"},{\"name\":\"plans\"}]", String.valueOf(server.store.find("folders", 101).get("tags")));
        shadowOf(main).receiveResult(labels.getIntent(), shadowOf(labels).getResultCode(), shadowOf(labels).getResultIntent());
        AppRun.settle(500);
        assertTrue(texts(row(page(), "Drafts")).contains("plans"));
    }

    @Test
    public void itemMenuRowsOpenTheirScreens() throws Exception {
        signIn("alice@example.com", "alice123");
        openProjects();
        // Share and Manage share link open dialogs instead of activities, so they are checked by
        // their texts.
        itemMenu("report.txt", "Share");
        assertTrue(texts(dialog()).contains("Copy link"));
        itemMenu("report.txt", "Manage share link");
        assertTrue(texts(dialog()).contains("Close share link"));
        // Each pair is a menu row and the activity class it must start. getNextStartedActivity
        // removes the intent it returns, so each loop turn sees only the intent its own row
        // started.
        Object[][] screens = {{"Comment", FileCommentActivity.class}, {"Activity", SearchActivity.class},
                {"Download original", FileDownloadActivity.class}, {"Send for review", ReviewSubmitActivity.class},
                {"My reviews", ReviewListActivity.class}, {"Labels", ItemLabelActivity.class}, {"Move", CopyMoveActivity.class},
                {"Copy", CopyMoveActivity.class}, {"Properties", ItemPropertyActivity.class}};
        for (Object[] screen : screens) {
            itemMenu("report.txt", (String) screen[0]);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals((String) screen[0], ((Class<?>) screen[1]).getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void itemMenuOffersOnlyWhatThePermissionsAllow() throws Exception {
        // Carol sees the collaboration folder as a viewer, through her department.
        signIn("carol@example.com", "carol123");
        tap(page(), "My collaborations");
        tap(page(), "Shared plans");
        openItemMenu("shared.txt");
        Map<String, Boolean> rows = menuRows();
        for (String row : new String[]{"Comment", "Activity", "Download original", "Copy", "Properties"}) {
            assertTrue(row + " in " + rows, rows.containsKey(row));
        }
        for (String row : new String[]{"Share", "Lock", "Move", "Delete", "Rename"}) {
            assertFalse(row + " in " + rows, rows.containsKey(row));
        }
    }

    @Test
    public void fileLockedByAnotherUserRefusesChanges() throws Exception {
        signIn("bob@example.com", "bob123");
        tap(page(), "My collaborations");
        tap(page(), "Shared plans");
        // Alice locks the file while Bob looks at the folder: his lock is refused with the reason.
        server.store.find("files", 3001).addProperty("_lock_user_id", 1);
        itemMenu("shared.txt", "Lock");
        tap(dialog(), "Lock");
        assertEquals("The file is locked by another user, or may not be changed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.store.find("files", 3001).get("_lock_user_id").getAsLong());

        // Reopening the folder reloads the file with its lock. Lock and Unlock then disappear,
        // while Move, Delete and Rename show disabled.
        main.onBackPressed();
        AppRun.settle(500);
        tap(page(), "Shared plans");
        openItemMenu("shared.txt");
        Map<String, Boolean> rows = menuRows();
        assertFalse(rows.containsKey("Lock") || rows.containsKey("Unlock"));
        for (String row : new String[]{"Move", "Delete", "Rename"}) {
            assertFalse(row, rows.get(row));
        }
        // A disabled Delete explains who holds the lock, and the file is not trashed.
        pick("Delete");
        assertTrue(texts(dialog()).contains("The file is locked by Alice Admin (alice@example.com)"));
        assertFalse(server.store.find("files", 3001).has("in_trash"));
    }

    @Test
    public void folderMenuStartsACollectionThatItsManagerListsSendsEditsAndStops() throws Exception {
        signIn("alice@example.com", "alice123");
        tap(page(), "Personal files");
        itemMenu("Projects", "Start a collection");
        Activity start = AppRun.next();
        ((EditText) start.findViewById(R.id.collection_name)).setText("Trip photos");
        ((EditText) start.findViewById(R.id.collection_description)).setText("From everyone");
        ((CheckBox) start.findViewById(R.id.collection_anonymous)).setChecked(true);
        tap(start.getWindow().getDecorView(), "Save");
        // The new collection is the last one in the store. It belongs to folder 100, has user 1 as
        // its creator, and keeps the anonymous choice.
        JsonObject collection = newest("collections");
        assertEquals(100, collection.get("_folder_id").getAsLong());
        assertEquals(1, collection.getAsJsonObject("created_by").get("id").getAsLong());
        assertTrue(collection.get("is_anonymous").getAsBoolean());

        itemMenu("Projects", "Manage collections");
        Activity manage = AppRun.next();
        AppRun.settle(1000);
        assertTrue(texts(AppRun.row(manage, "Trip photos")).contains("Open · Alice Admin · From everyone"));
        AppRun.row(manage, "Trip photos").performClick();
        AppRun.menu((FragmentActivity) manage, "Send collection link");
        AppRun.menu((FragmentActivity) manage, "Copy link");
        assertEquals("zjut://collection/" + collection.get("id").getAsLong(), ((ClipboardManager) manage.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        AppRun.row(manage, "Trip photos").performClick();
        AppRun.menu((FragmentActivity) manage, "Edit collection");
        Activity edit = AppRun.next();
        assertEquals("From everyone", ((EditText) edit.findViewById(R.id.collection_description)).getText().toString());
        ((EditText) edit.findViewById(R.id.collection_name)).setText("Holiday photos");
        tap(edit.getWindow().getDecorView(), "Save");
        assertEquals("Holiday photos", collection.get("name").getAsString());
        // Edit returns to the manager before the renamed row is looked for.
        AppRun.returnTo(manage);
        AppRun.settle(1000);
        AppRun.row(manage, "Holiday photos").performClick();
        AppRun.menu((FragmentActivity) manage, "Stop collection");
        AppRun.settle(1000);
        assertEquals("stopped", collection.get("state").getAsString());
        assertTrue(texts(AppRun.row(manage, "Holiday photos")).contains("Stopped · Alice Admin · From everyone"));
    }

    @Test
    public void createsFoldersAndAnOnlineDocument() throws Exception {
        server.store.find("users", 1).addProperty("yiQiXieEnable", true);
        signIn("alice@example.com", "alice123");
        // From the home page's row the folder goes to the recent location, the personal space,
        // which then opens with it.
        tap(page(), "New folder");
        finishCreate("Plans");
        assertEquals("Plans", newest("folders").get("name").getAsString());
        // A folder made from the home page lands at parent 0, the root of the personal space,
        // which opens showing it.
        assertEquals(0, newest("folders").get("parent_folder_id").getAsLong());
        assertTrue(top() instanceof PersonalFolderFragment);
        assertTrue(texts(page()).contains("Plans"));

        openProjects();
        tap(page(), "plus");
        pick("New folder");
        finishCreate("Minutes");
        assertEquals("Minutes", newest("folders").get("name").getAsString());
        // Made from the Projects folder's plus menu, the new folder's parent is 100.
        assertEquals(100, newest("folders").get("parent_folder_id").getAsLong());
        assertTrue(texts(page()).contains("Minutes"));

        tap(page(), "plus");
        pick("Online document");
        finishCreate("Agenda");
        // An online document gets ".docx" added to the typed name.
        assertEquals("Agenda.docx", newest("files").get("name").getAsString());
        assertEquals(100, newest("files").get("parent_folder_id").getAsLong());
        assertTrue(texts(page()).contains("Agenda.docx"));
    }

    // ---- helpers: the stand-in's data and the app as a user sees it ----

    private JsonObject addFile(long owner, long folder, String name, long modified) {
        // Builds a file row in a personal space under the given folder (0 for the root). The
        // store's added object is returned, so tests can read flags later set on it, such as
        // in_trash.
        JsonObject file = new JsonObject();
        file.addProperty("type", "file");
        file.addProperty("name", name);
        file.addProperty("parent_folder_id", folder);
        JsonObject space = new JsonObject();
        space.addProperty("type", "personal_space");
        file.add("full_space", space);
        file.addProperty("_owner_id", owner);
        file.addProperty("modified_at", modified);
        return server.store.add("files", file);
    }

    private void openProjects() throws Exception {
        tap(page(), "Personal files");
        tap(page(), "Projects");
    }

    private void openItemMenu(String name) throws Exception {
        // The row's item_more button opens its menu.
        row(page(), name).findViewById(R.id.item_more).performClick();
        AppRun.settle(100);
    }

    /**
     * Picks the row of the "more" menu of the item of that name.
     */
    private void itemMenu(String name, String row) throws Exception {
        openItemMenu(name);
        pick(row);
    }

    /**
     * Names the new item on the page that creation opened, and hands its answer back.
     */
    private void finishCreate(String name) throws Exception {
        // The creation screen is the next started activity. Its result must be handed to main by
        // hand before the new item can show.
        Activity create = AppRun.next();
        ((EditText) create.findViewById(R.id.folder_name)).setText(name);
        tap(create.getWindow().getDecorView(), "Done");
        shadowOf(main).receiveResult(create.getIntent(), shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        AppRun.settle(1000);
    }

    private JsonObject newest(String collection) {
        List<JsonObject> items = server.store.list(collection);
        // The last element of the store list is the newest. This throws on an empty list.
        return items.get(items.size() - 1);
    }

    private JsonObject bookmark(long user, String type) {
        // Returns the first bookmark of that user and type, or null.
        for (JsonObject bookmark : server.store.list("bookmarks")) {
            if (bookmark.get("_user_id").getAsLong() == user && bookmark.get("type").getAsString().equals(type)) {
                return bookmark;
            }
        }
        return null;
    }

    /**
     * Opens the folder for a reviewer of the review (or approval) as its file list does; the
     * folder browser it opens.
     */
    /**
     * Alice, whose collaboration space is on quick access, signs in.
     */
    private void signInWithCollabSpaceMarked() throws Exception {
        // User 1 gets the "collab" bookmark before signing in.
        JsonObject collab = new JsonObject();
        collab.addProperty("_user_id", 1);
        collab.addProperty("type", "collab");
        server.store.add("bookmarks", collab);
        signIn("alice@example.com", "alice123");
    }

    /**
     * Erin, who only uploads into the collaboration folder, signs in.
     */
    private void signInAsCollabUploader() throws Exception {
        // User 5 joins collaboration 1 as an accepted uploader before signing in.
        JsonObject erin = new JsonObject();
        erin.addProperty("collab_id", 1);
        erin.addProperty("user_id", 5);
        erin.addProperty("role", "uploader");
        erin.addProperty("accepted", true);
        server.store.add("collaborators", erin);
        signIn("erin@example.com", "erin123");
    }

    private Activity browseForReview(long folder, long review) throws Exception {
        // The folder's info comes straight from the API and is opened with the review's id. The
        // browser must be the no-permission kind.
        CybezoRedirector.openFolder(main, new SpaceLocation(NetEngine.request(FileFolderApi.getFolderInfo(folder)).execute()), review);
        Activity browser = AppRun.next();
        assertTrue(browser instanceof NoPermissionFolderBrowserActivity);
        AppRun.settle(1000);
        return browser;
    }

    /**
     * The page shows these names, in this order.
     */
    private void assertOrder(String... names) {
        assertOrder(top().getView(), names);
    }

    private static void assertOrder(Activity activity, String... names) {
        assertOrder(activity.getWindow().getDecorView(), names);
    }

    /**
     * Each name's first index must be greater than the previous one's, and a missing name gives -1
     * and fails. For example, for shown [Files, Activity, Drafts] and names Files, Drafts: 0 > -1,
     * then 2 > 0.
     */
    private static void assertOrder(View page, String... names) {
        List<String> shown = texts(page);
        int last = -1;
        for (String name : names) {
            assertTrue(name + " after " + last + " in " + shown, shown.indexOf(name) > last);
            last = shown.indexOf(name);
        }
    }

    private void signIn(String account, String password) throws Exception {
        main = AppRun.signIn(account, password);
        AppRun.settle(1500);
    }

    /**
     * Runs the main thread's work for the given time, moving its clock on, so that posted and
     * delayed work and the answers of the network come in.
     */
    private Fragment top() {
        // The current page is taken from the stack of the fragment tagged with the Files tab's id.
        return ((HomeFolderStackFragment) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_files)))
                .getFragmentStackManager().getCurrentFragment();
    }

    /**
     * The Files tab's top page with its action bar.
     */
    private View page() {
        return main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_files)).getView();
    }

    private static View find(View view, String text) {
        // Invisible and gone subtrees are skipped, but a visible view under a hidden parent is not
        // caught here.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // && binds tighter than ||, so the content description is matched on any view, not just
        // TextViews.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) || text.equals(view.getContentDescription())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the view that shows this text or has this description, through its clickable parent.
     */
    private static void tap(View root, String text) throws Exception {
        View view = find(root, text);
        assertNotNull(text + " not shown", view);
        // Climbs to the first clickable ancestor.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppRun.settle(500);
    }

    /**
     * The row of the list that shows this name.
     */
    private static View row(View root, String name) {
        View view = find(root, name);
        // findViewById searches the view's own subtree, so this stops at the first ancestor that
        // contains an item_more button, which is the row.
        while (view.findViewById(R.id.item_more) == null) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Picks the row of the menu shown last, scrolling its list to the row.
     */
    private static void pick(String text) throws Exception {
        View root = dialog();
        RecyclerView list = (RecyclerView) root.findViewById(R.id.menu_list);
        // Scrolls one position at a time until the text is found, laying the dialog out again each
        // time so newly scrolled rows are bound.
        for (int i = 0; find(root, text) == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            root = dialog();
        }
        tap(root, text);
    }

    /**
     * The rows of the menu shown last, each with whether it shows as enabled.
     */
    private static Map<String, Boolean> menuRows() throws Exception {
        Map<String, Boolean> rows = new LinkedHashMap<>();
        View root = dialog();
        RecyclerView list = (RecyclerView) root.findViewById(R.id.menu_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            root = dialog();
            // The holder for position i exists only after the scroll and relayout just done.
            TextView row = (TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.menu_text);
            rows.put(row.getText().toString(), row.isEnabled());
        }
        return rows;
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * The dialog shown last and still showing (a menu or a question), laid out.
     */
    private static View dialog() {
        Dialog shown = null;
        // The last dialog in ShadowDialog's list that is still showing wins. With none showing,
        // the decor view lookup throws.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                shown = dialog;
            }
        }
        View root = shown.getWindow().getDecorView();
        // A width of exactly 1080 and a height of at most 6000 give the menu's RecyclerView a real
        // size, so it binds rows that find() and scrolling can reach.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        return root;
    }
}
