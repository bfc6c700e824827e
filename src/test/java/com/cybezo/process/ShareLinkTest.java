package com.cybezo.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.AppRun;
import com.cybezo.CybezoApplication;
import com.cybezo.MainActivity;
import com.cybezo.contacts.admin.ContactManagerDetail;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.folderlist.browser.NoPermissionFolderBrowserActivity;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.message.Message;
import com.cybezo.model.user.User;
import com.cybezo.net.NetUtils;
import com.cybezo.preview.PreviewBrowserActivity;
import com.cybezo.process.share.ReceiverShareInfoActivity;
import com.cybezo.process.share.SaveItemActivity;
import com.cybezo.router.RouterActivity;
import com.cybezo.stub.StubServer;
import com.cybezo.zjut.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * A received share link (ReceiverShareInfoActivity), reached from its message and from a link
 * that the launcher routes: the password it asks for, what it opens and saves, and a deleted link.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareLinkTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets its own server, so store changes made by one test do not reach the next.
        server = AppRun.startServer();
    }

    @After
    public void stopServer() throws Exception {
        // Runs after every test, also when an assertion has failed.
        AppRun.stop(server);
        // The screen drops the link's credentials when the user comes back to it; here no one does.
        NetUtils.removeShareLinkHeaders();
    }

    /**
     * Bob's share message of Alice's report (link r3port, password 4321), tapped in the message list.
     */
    private static ReceiverShareInfoActivity openShareMessage(MainActivity main) throws Exception {
        // Switching tabs and settling lets the messages fragment load; the fragment is looked up
        // by the tab id turned into a string tag.
        main.findViewById(R.id.tab_messages).performClick();
        AppRun.settle(1000);
        RecyclerView list = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_messages)).getView().findViewById(R.id.list);
        // Adapter items are walked rather than child views, so the index matches the adapter
        // position that findViewHolderForAdapterPosition expects.
        List<?> rows = ((ListDelegationAdapter<?>) list.getAdapter()).getItems();
        for (int i = 0; i < rows.size(); i++) {
            // Only the Message with id 4 is clicked; rows of other types or other ids are passed
            // over.
            if (rows.get(i) instanceof Message && ((Message) rows.get(i)).id == 4) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        // The click starts the share screen, which AppRun.next hands back; the settle lets its
        // link info arrive before callers look at its views.
        ReceiverShareInfoActivity share = (ReceiverShareInfoActivity) AppRun.next();
        AppRun.settle(1000);
        return share;
    }

    private static void enterPassword(Activity share, String password) throws Exception {
        ((EditText) share.findViewById(R.id.share_password_input)).setText(password);
        // The settle after confirming lets the password check answer, so callers can assert on the
        // toast or the error view right after this returns.
        share.findViewById(R.id.share_password_confirm).performClick();
        AppRun.settle(1000);
    }

    private static ReceiverShareInfoActivity openLink(MainActivity main, String uniqueName) throws Exception {
        AppRun.start(new Intent(Intent.ACTION_VIEW, Uri.parse("zjut://share/" + uniqueName)).setClass(main, RouterActivity.class));
        ReceiverShareInfoActivity share = (ReceiverShareInfoActivity) AppRun.next();
        AppRun.settle(1000);
        return share;
    }

    @Test
    public void shareMessageAsksForThePasswordAndOpensTheFileWithTheRightOne() throws Exception {
        ReceiverShareInfoActivity share = openShareMessage(AppRun.signIn("bob@example.com", "bob123"));
        // Message 4 first shows the password area, with the shared content hidden.
        assertEquals(View.VISIBLE, share.findViewById(R.id.share_password_area).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.share_content).getVisibility());

        // An empty entry yields only the please_enter_psw toast.
        enterPassword(share, "");
        assertEquals(share.getString(R.string.please_enter_psw), ShadowToast.getTextOfLatestToast());

        // A wrong password shows the error view and keeps the content hidden.
        enterPassword(share, "1111");
        assertEquals(View.VISIBLE, share.findViewById(R.id.share_password_error).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.share_content).getVisibility());

        // With 4321 the password area goes away, and the item's name and owner show; the password
        // tip is visible here, whereas for pr0jects without a password it is not.
        enterPassword(share, "4321");
        assertEquals(View.GONE, share.findViewById(R.id.share_password_area).getVisibility());
        assertEquals("report.txt", ((TextView) share.findViewById(R.id.share_item_name)).getText().toString());
        assertEquals(share.getString(R.string.shared_by, "Alice Admin"), ((TextView) share.findViewById(R.id.share_owner_name)).getText().toString());
        assertEquals(View.VISIBLE, share.findViewById(R.id.share_password_tip).getVisibility());

        // Open on a file starts the preview with the shared file, id 1001, as its item extra.
        share.findViewById(R.id.share_open).performClick();
        Activity preview = AppRun.next();
        assertTrue(preview instanceof PreviewBrowserActivity);
        assertEquals(1001, ((FileItem) preview.getIntent().getSerializableExtra("item")).id);
    }

    @Test
    public void savingASharedFileCopiesItIntoOwnSpace() throws Exception {
        ReceiverShareInfoActivity share = openShareMessage(AppRun.signIn("bob@example.com", "bob123"));
        enterPassword(share, "4321");
        // Save starts SaveItemActivity; the longer settles let its folder list load and the copy
        // request finish before the store is read.
        share.findViewById(R.id.share_save).performClick();
        Activity save = AppRun.next();
        assertTrue(save instanceof SaveItemActivity);
        AppRun.settle(1500);
        save.findViewById(R.id.operator_copy).performClick();
        AppRun.settle(1500);

        JsonObject copy = null;
        // The copy is any file named report.txt whose id is not 1001; if there is none, copy stays
        // null and the assertion below throws.
        for (JsonObject file : server.store.list("files")) {
            if (file.get("id").getAsLong() != 1001 && "report.txt".equals(file.get("name").getAsString())) {
                copy = file;
            }
        }
        // The copy must be owned by user 2, the owner id asserted for a file saved into Bob's
        // space.
        assertEquals(2, copy.get("_owner_id").getAsLong());
    }

    @Test
    public void folderLinkFromTheLauncherOpensTheFolderItsSourceAndItsOwner() throws Exception {
        MainActivity main = AppRun.signIn("bob@example.com", "bob123");
        // Bob opens pr0jects with no password step; for a folder, neither the password tip nor the
        // Save button shows.
        ReceiverShareInfoActivity share = openLink(main, "pr0jects");
        assertEquals("Projects", ((TextView) share.findViewById(R.id.share_item_name)).getText().toString());
        assertEquals(View.GONE, share.findViewById(R.id.share_password_tip).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.share_save).getVisibility());

        // Open on a folder starts NoPermissionFolderBrowserActivity at folder 100.
        share.findViewById(R.id.share_open).performClick();
        Activity folder = AppRun.next();
        assertTrue(folder instanceof NoPermissionFolderBrowserActivity);
        assertEquals(100, ((SpaceLocation) folder.getIntent().getSerializableExtra("spaceLocation")).folderItem.id);

        // View source also lands on folder 100, read from the spaceLocation extra of whichever
        // activity starts.
        share.findViewById(R.id.share_view_source).performClick();
        assertEquals(100, ((SpaceLocation) AppRun.next().getIntent().getSerializableExtra("spaceLocation")).folderItem.id);

        // Tapping the owner starts the contact detail for user 1.
        share.findViewById(R.id.share_owner).performClick();
        Activity owner = AppRun.next();
        assertTrue(owner instanceof ContactManagerDetail);
        assertEquals(1, ((User) owner.getIntent().getSerializableExtra("contact")).id);
    }

    @Test
    public void ownersOwnLinkShowsTheFileAndOpensItsOriginal() throws Exception {
        // Alice's own link opens with no password step, and view source opens her original file
        // 1001 in the preview.
        ReceiverShareInfoActivity share = openLink(AppRun.signIn("alice@example.com", "alice123"), "r3port");
        assertEquals("report.txt", ((TextView) share.findViewById(R.id.share_item_name)).getText().toString());
        assertEquals(share.getString(R.string.shared_by, "Alice Admin"), ((TextView) share.findViewById(R.id.share_owner_name)).getText().toString());

        share.findViewById(R.id.share_view_source).performClick();
        Activity preview = AppRun.next();
        assertTrue(preview instanceof PreviewBrowserActivity);
        assertEquals(1001, ((FileItem) preview.getIntent().getSerializableExtra("item")).id);
    }

    @Test
    public void ownerGivesTheLinkAPasswordThatItsReceiverIsAskedFor() throws Exception {
        // Alice reaches the link's editor through the more button on the Projects row, then Manage
        // share link and Edit share link; the password is typed into the editor's rename_input
        // field.
        MainActivity main = AppRun.signIn("alice@example.com", "alice123");
        AppRun.settle(1500);
        AppRun.tap(main, "Personal files");
        AppRun.settle(1000);
        AppRun.row(main, "Projects").findViewById(R.id.item_more).performClick();
        AppRun.menu(main, "Manage share link");
        AppRun.settle(1000);
        AppRun.menu(main, "Edit share link");
        Activity edit = AppRun.next();
        ((EditText) edit.findViewById(R.id.rename_input)).setText("9876");
        AppRun.tap(edit, "Save");
        AppRun.settle(1000);
        // Share link 2 is the one reached as pr0jects, as closedLinkSaysItIsDeleted also relies
        // on, so Bob's next visit meets this password.
        assertEquals("9876", server.store.find("share_links", 2).get("_password").getAsString());

        ((CybezoApplication) RuntimeEnvironment.getApplication()).exitApp();
        // Alice leaves through exitApp so that Bob can sign in within the same test.
        ReceiverShareInfoActivity share = openLink(AppRun.signIn("bob@example.com", "bob123"), "pr0jects");
        // The old guess 1111 is rejected, and 9876, set by Alice a moment ago, opens the folder.
        enterPassword(share, "1111");
        assertEquals(View.VISIBLE, share.findViewById(R.id.share_password_error).getVisibility());
        enterPassword(share, "9876");
        assertEquals(View.GONE, share.findViewById(R.id.share_password_area).getVisibility());
        assertEquals("Projects", ((TextView) share.findViewById(R.id.share_item_name)).getText().toString());
    }

    @Test
    public void closedLinkSaysItIsDeleted() throws Exception {
        MainActivity main = AppRun.signIn("bob@example.com", "bob123");
        // Link 2 is removed from the store after sign-in, so pr0jects is unknown by the time the
        // screen asks for it.
        server.store.list("share_links").remove(server.store.find("share_links", 2));
        ReceiverShareInfoActivity share = openLink(main, "pr0jects");
        // The screen shows the deleted view, with the content and the loading view both hidden.
        assertEquals(View.VISIBLE, share.findViewById(R.id.share_link_deleted).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.share_content).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.share_loading).getVisibility());
    }
}
