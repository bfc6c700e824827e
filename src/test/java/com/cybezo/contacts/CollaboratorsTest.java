/*
 * Drives a shared folder's Collaborators tab, its search, member details and the add-members
 * invitations through Robolectric, with a stub server started per test. Tests also check the
 * server's store rows to see what the app actually sent. Helpers find a view by its exact shown
 * text, looking in any showing DialogFragment before the activity's own window. A tap goes through
 * the nearest view with a click listener and then settles the main looper. An activity started by
 * a tap is fetched with AppRun.next(). A finished activity's result is delivered by hand with
 * returnResult, so the order is always: finish (asserted), then returnResult, then check the
 * caller.
 */
package com.cybezo.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.AppRun;
import com.cybezo.CybezoRedirector;
import com.cybezo.api.FileFolderApi;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.folderlist.adapters.element.TitleElement;
import com.cybezo.folderlist.folderpage.folderdetail.FolderCollaberFragment;
import com.cybezo.model.user.Contact;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.stub.StubServer;
import com.cybezo.zjut.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The Collaborators tab of folder 300 "Shared plans" (Alice owner, Bob editor, department Sales,
 * Carol invited), its search and member details, and the invitations of its add-members menu:
 * colleagues through the colleague picker, outsiders by email or phone; a member's details, where
 * the enterprise's admin (Alice) removes the member from the enterprise, and a guest's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class CollaboratorsTest {
    /**
     * A fresh server per test, so store changes made by one test never reach another.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void stopServer() throws Exception {
        AppRun.stop(server);
    }

    @Test
    public void removedCollaboratorLeavesTheList() throws Exception {
        // The tab counts four collaborators, which its "Inside member(4)" header must agree with.
        Activity main = openCollaborators("alice@example.com", "alice123");
        assertEquals(4, collaborators(main).collaberCount());
        assertNotNull(find(main, "Inside member(4)"));

        Activity detail = open(main, "Bob Member");
        // The removal is confirmed with OK, its notice is seen, and three seconds pass so the
        // notice closes itself before the result is handed back.
        confirm(detail, "Remove from the collaboration", "OK", "The member was removed");
        // Only after the detail's result reaches the main activity does the tab reload, so the
        // count and row checks must follow this call.
        returnResult(detail, main);

        // User 2's row is gone from the store, not just hidden on screen.
        assertNull(rowOf(2));
        assertEquals(3, collaborators(main).collaberCount());
        assertNull(find(main, "Bob Member"));
    }

    @Test
    public void searchedCollaboratorGetsAnotherRole() throws Exception {
        Activity main = openCollaborators("alice@example.com", "alice123");
        Activity search = open(main, "Search members");
        EditText keyword = findEdit(search.getWindow().getDecorView());
        // No keyboard exists under Robolectric, so the search is started by firing the IME search
        // action on the field directly.
        keyword.setText("car");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.settle(1000);
        // The keyword "car" leaves out the other member, proving the list was filtered by the
        // server's search.
        assertNull(find(search, "Bob Member"));

        Activity detail = open(search, "Carol Guest");
        Activity roles = open(detail, "Role");
        tap(roles, "Editor");
        returnResult(roles, detail);

        // The new role reaches both the store row of user 3 and the detail screen once the role
        // picker's result comes back.
        assertEquals("editor", rowOf(3).get("role").getAsString());
        assertEquals("Editor", ((TextView) detail.findViewById(R.id.collaber_role)).getText().toString());
        // Leaving the detail by back press must report RESULT_OK with type "edit_collaber", which
        // tells the list what kind of change happened.
        detail.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("edit_collaber", shadowOf(detail).getResultIntent().getStringExtra("type"));
    }

    @Test
    public void memberLeavesTheCollaborationButTheOwnerCannot() throws Exception {
        // Signed in as the editor (user 2): the owner's detail offers neither leaving nor removal.
        Activity main = openCollaborators("bob@example.com", "bob123");
        Activity owner = open(main, "Alice Admin");
        assertNull(find(owner, "Leave the collaboration"));
        assertNull(find(owner, "Remove from the collaboration"));
        // The owner's detail is closed before the member's own detail is opened.
        owner.finish();

        Activity self = open(main, "Bob Member");
        confirm(self, "Leave the collaboration", "OK", "You left the collaboration");
        // Leaving reports type "exit_collaber", and user 2's row leaves the store.
        assertEquals("exit_collaber", shadowOf(self).getResultIntent().getStringExtra("type"));
        assertNull(rowOf(2));
    }

    @Test
    public void colleaguesArePickedByDepartmentAndInvited() throws Exception {
        Activity main = AppRun.signIn("alice@example.com", "alice123");
        AppRun.settle(1000);
        tap(main, "My collaborations");
        tap(main, "Shared plans");
        // The folder's plus menu, before its Collaborators tab has been opened.
        ((ViewGroup) AppRun.find(main.getWindow().getDecorView(), R.id.action_icons)).getChildAt(0).performClick();
        AppRun.menu((FragmentActivity) main, "Inside member");
        Activity picker = AppRun.next();
        AppRun.settle(500);
        // The signed-in admin is never offered as a colleague to invite.
        assertNull(find(picker, "Alice Admin"));
        // Opening department Design and ticking both of its shown members leaves "Select all"
        // checked. Tapping it clears all (Selected: 0), and tapping it again selects both
        // (Done(2)).
        tap(picker, "Design");
        tap(picker, "Bob Member");
        tap(picker, "Erin Designer");
        CheckBox all = (CheckBox) ((View) find(picker, "Select all").getParent()).findViewById(R.id.radioSelected);
        assertTrue(all.isChecked());
        tap(picker, "Select all");
        assertFalse(all.isChecked());
        assertNotNull(find(picker, "Selected: 0"));
        tap(picker, "Select all");
        assertNotNull(find(picker, "Done(2)"));

        // In the selected list, one member is marked (Delete(1)) and the removal confirmed. After
        // Close, the picker shows one person left (Done(1)).
        Activity selected = open(picker, "Selected: 2");
        tap(selected, "Bob Member");
        tap(selected, "Delete(1)");
        tap(selected, "Delete");
        assertNull(find(selected, "Bob Member"));
        tap(selected, "Close");
        returnResult(selected, picker);
        assertNotNull(find(picker, "Done(1)"));

        tap(picker, "Done(1)");
        assertNotNull(find(picker, "Invitation sent"));
        // Three seconds let the "Invitation sent" notice close itself before the picker's result
        // goes back to the main activity.
        wait(3);
        returnResult(picker, main);
        // The invited colleague is user 5, added as an editor whose invitation is not yet
        // accepted; the count rises from 4 to 5.
        assertEquals("editor", rowOf(5).get("role").getAsString());
        assertFalse(rowOf(5).get("accepted").getAsBoolean());
        assertEquals(5, collaborators(main).collaberCount());
    }

    @Test
    public void outsiderIsInvitedWithTheNoteOnceTheCaptchaIsRight() throws Exception {
        // A captcha row with id 1 is put in the store before the screen opens. The test never sets
        // its "code" property itself, so the code read back below is whatever the server stored
        // into this same object.
        JsonObject captcha = new JsonObject();
        captcha.addProperty("id", 1);
        captcha.addProperty("invitations", 3);
        server.store.list("captcha").add(captcha);
        Activity main = openCollaborators("alice@example.com", "alice123");
        Activity invite = openOutsideInvite(main);
        // findEdit takes the first shown EditText in the tree, which is the address field here.
        findEdit(invite.getWindow().getDecorView()).setText("bob@example.com");
        ((EditText) invite.findViewById(R.id.edit_verify)).setText(captcha.get("code").getAsString());
        tap(invite, "Send");
        // An address that already collaborates on the folder is refused even with the right
        // captcha.
        assertEquals("Already a collaborator of this folder", ShadowToast.getTextOfLatestToast());

        findEdit(invite.getWindow().getDecorView()).setText("zoe@outside.example.com");
        ((EditText) invite.findViewById(R.id.comment_value)).setText("Welcome aboard");
        tap(invite, "Send");
        // The captcha field no longer holds the code typed for the first send, so the app asks for
        // it before contacting the server.
        assertEquals("Please enter the characters in the picture", ShadowToast.getTextOfLatestToast());
        ((EditText) invite.findViewById(R.id.edit_verify)).setText("wrong");
        tap(invite, "Send");
        assertEquals("The captcha is wrong", ShadowToast.getTextOfLatestToast());
        // A wrong captcha also empties the field, so the right code must be typed again.
        assertEquals("", ((EditText) invite.findViewById(R.id.edit_verify)).getText().toString());

        ((EditText) invite.findViewById(R.id.edit_verify)).setText(captcha.get("code").getAsString());
        tap(invite, "Send");
        assertNotNull(find(invite, "Invitation sent"));
        wait(3);
        returnResult(invite, main);
        // The outsider becomes user 6. Their row keeps the note and gets the editor role, and the
        // tab's outside header counts one member.
        JsonObject row = rowOf(6);
        assertEquals("Welcome aboard", row.get("note").getAsString());
        assertEquals("editor", row.get("role").getAsString());
        assertNotNull(find(main, "Outside members(1)"));
    }

    @Test
    public void phoneInviteTakesTheCodePickedByItsLetter() throws Exception {
        Activity main = openCollaborators("alice@example.com", "alice123");
        Activity invite = openOutsideInvite(main);
        tap(invite, "Phone");
        // Tapping the shown default code "+86" opens the country-code list.
        Activity codes = open(invite, "+86");
        View bar = codes.findViewById(R.id.sideBar);
        List<String> letters = new ArrayList<>();
        // The section letters are collected from TitleElement rows in list order, since the side
        // bar lays its letters out to match them.
        for (Object row : ((ListDelegationAdapter<?>) ((RecyclerView) codes.findViewById(R.id.list)).getAdapter()).getItems()) {
            if (row instanceof TitleElement) letters.add(((TitleElement) row).text);
        }
        // The bar is drawn once, which lays its letters out; V's slot is then touched.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        // The side bar is split into 35 equal slots, with the letters centred by (35 - n) / 2
        // empty slots above them in integer division, and 0.5 aims at a slot's middle. For
        // example, with 26 letters and V at index 21 the offset is 4, so y = 25.5 × (height / 35),
        // where height / 35 is also integer division.
        touch(bar, (letters.indexOf("V") + (35 - letters.size()) / 2 + 0.5f) * (bar.getHeight() / 35));
        AppRun.settle(300);
        tap(codes, "United States");
        returnResult(codes, invite);
        // Picking a country hands its code back to the invite screen, which then shows "+1".
        assertNotNull(find(invite, "+1"));

        ((EditText) invite.findViewById(R.id.edit_phone)).setText("5550199");
        tap(invite, "Send");
        wait(3);
        JsonObject invited = server.store.find("users", rowOf(6).get("user_id").getAsLong());
        // The server stores the phone as the code in brackets followed by the number,
        // "(+1)5550199".
        assertEquals("(+1)5550199", invited.get("phone").getAsString());
    }

    @Test
    public void aCodeRowLeavesNoGapAboveTheNextLetter() throws Exception {
        Activity invite = openOutsideInvite(openCollaborators("alice@example.com", "alice123"));
        tap(invite, "Phone");
        RecyclerView list = (RecyclerView) open(invite, "+86").findViewById(R.id.list);
        List<?> rows = ((ListDelegationAdapter<?>) list.getAdapter()).getItems();
        int checked = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            int position = list.getChildAdapterPosition(child);
            if (!(rows.get(position) instanceof TitleElement) && position + 1 < rows.size() && rows.get(position + 1) instanceof TitleElement) {
                assertEquals(child.getBottom(), list.getLayoutManager().getDecoratedBottom(child));
                checked++;
            }
        }
        assertTrue(checked > 0);
    }

    @Test
    public void adminRemovesAMemberFromTheEnterprise() throws Exception {
        // Removal from the enterprise is confirmed with "Delete". The result carries the removed
        // contact (id 2), and the store shows user 2 without an enterprise (0).
        Activity detail = openMember("alice@example.com", "alice123", "Bob Member");
        confirm(detail, "Remove from the enterprise", "Delete", "Removed");
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(2, ((Contact) shadowOf(detail).getResultIntent().getSerializableExtra("deleted_contact")).getId());
        assertEquals(0, server.store.find("users", 2).get("enterprise_id").getAsLong());
    }

    @Test
    public void removingAMemberWhoAlreadyLeftShowsTheErrorAndCloses() throws Exception {
        Activity detail = openMember("alice@example.com", "alice123", "Bob Member");
        // User 2 leaves the enterprise in the store after the detail opened, so the app's removal
        // request finds the member already gone.
        server.store.find("users", 2).addProperty("enterprise_id", 0);
        tap(detail, "Remove from the enterprise");
        tap(detail, "Delete");
        assertNotNull(find(detail, "No longer a member of the enterprise"));
        tap(detail, "OK");
        // Dismissing the error still finishes the detail with RESULT_OK, so the caller refreshes
        // its list.
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void memberWhoIsNoAdminCannotRemoveColleagues() throws Exception {
        // Signed in as user 2, who is no admin: the colleague's email shows, but removal is not
        // offered.
        Activity detail = openMember("bob@example.com", "bob123", "Alice Admin");
        assertNotNull(find(detail, "alice@example.com"));
        assertNull(find(detail, "Remove from the enterprise"));
    }

    @Test
    public void guestDetailShowsWhereTheGuestComesFrom() throws Exception {
        Activity main = AppRun.signIn("alice@example.com", "alice123");
        // The first accepted collaborator of folder 400 is fetched through the API and opened
        // straight by the redirector. Its detail shows its IP address and city, with no enterprise
        // removal.
        Contact dan = NetEngine.request(FileFolderApi.getCollaberList(400, null)).execute().getAccepted_collabs().get(0).user;
        CybezoRedirector.openContactDetail(main, dan);
        Activity detail = AppRun.next();
        assertNotNull(find(detail, "Dan Partner"));
        assertNotNull(find(detail, "198.51.100.24"));
        assertNotNull(find(detail, "Portland"));
        assertNull(find(detail, "Remove from the enterprise"));
    }

    /**
     * The details of a member of department Engineering, opened from its members tab.
     */
    private static Activity openMember(String account, String password, String name) throws Exception {
        // Goes Engineering, then its "Members 3" tab, so callers land on that department's member
        // list.
        Activity main = AppRun.signIn(account, password);
        AppRun.settle(1000);
        tap(main, "Engineering");
        tap(main, "Members 3");
        return open(main, name);
    }

    private Activity openCollaborators(String account, String password) throws Exception {
        Activity main = AppRun.signIn(account, password);
        AppRun.settle(1000);
        tap(main, "My collaborations");
        tap(main, "Shared plans");
        tap(main, "Collaborators");
        return main;
    }

    private static Activity openOutsideInvite(Activity main) throws Exception {
        tap(main, "Add members");
        return open(main, "Outside member");
    }

    /**
     * The collaboration of folder 300's row for the user, or null.
     */
    private JsonObject rowOf(long userId) {
        for (JsonObject row : server.store.list("collaborators")) {
            // collab_id 1 is the collaboration of folder 300. Rows without user_id are skipped
            // before the comparison, which would otherwise throw on them.
            if (row.get("collab_id").getAsLong() == 1 && row.has("user_id") && row.get("user_id").getAsLong() == userId) return row;
        }
        return null;
    }

    private static FolderCollaberFragment collaborators(Activity main) {
        return find(((FragmentActivity) main).getSupportFragmentManager().getFragments());
    }

    /**
     * A depth-first search through each fragment's child fragments, returning the first
     * FolderCollaberFragment found, or null.
     */
    private static FolderCollaberFragment find(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof FolderCollaberFragment) return (FolderCollaberFragment) fragment;
            FolderCollaberFragment found = find(fragment.getChildFragmentManager().getFragments());
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Taps the text, and the activity that the tap starts.
     */
    private static Activity open(Activity from, String text) throws Exception {
        // The next started activity is taken only after the tap has settled, then given 500 ms of
        // its own.
        tap(from, text);
        Activity started = AppRun.next();
        AppRun.settle(500);
        return started;
    }

    /**
     * Takes the action, confirms it, and sees the notice that ends it close by itself.
     */
    private static void confirm(Activity activity, String action, String confirm, String done) throws Exception {
        tap(activity, action);
        tap(activity, confirm);
        assertNotNull(find(activity, done));
        wait(3);
    }

    /**
     * The activity that from started gets the result that from finished with.
     */
    private static void returnResult(Activity from, Activity to) throws Exception {
        // The result is only real if the activity has finished.
        assertTrue(from.isFinishing());
        // Passing the finished activity's own launch intent lets the shadow find the request under
        // which it was started, with that activity's result code and data.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        AppRun.settle(1000);
    }

    /**
     * Lets the given seconds pass on the main thread's clock, for dialogs that close by themselves.
     */
    private static void wait(int seconds) {
        // Moves the main looper's clock on, running every task due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void touch(View view, float y) {
        // A down and up at the same point (x 10) makes one tap on the view at height y.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /**
     * Taps the shown text, in the activity or a dialog over it, through the nearest view that
     * listens for taps.
     */
    private static void tap(Activity activity, String text) throws Exception {
        View view = find(activity, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        AppRun.settle(800);
    }

    private static View find(Activity activity, String text) {
        // Showing dialog fragments are searched first, so a dialog's button wins over the same
        // text behind it.
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                View found = find(((DialogFragment) fragment).getDialog().getWindow().getDecorView(), text);
                if (found != null) return found;
            }
        }
        return find(activity.getWindow().getDecorView(), text);
    }

    private static View find(View root, String text) {
        // Only exact, currently shown text counts. isShown also rules out views under a hidden
        // parent.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text) && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static EditText findEdit(View root) {
        if (root instanceof EditText && root.isShown()) return (EditText) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = findEdit(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
