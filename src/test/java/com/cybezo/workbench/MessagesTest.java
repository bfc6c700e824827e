/*
 * Signs in through the UI, opens the Messages tab and checks what its list, menus, dialogs and
 * screens show, and what they change in the server's store. Rows are looked up through the
 * adapter's items by message id, then through their view holders. Menus and dialogs are reached
 * through their fragment tags, after the main looper is idled so the fragments exist. openTab,
 * pickMenu, confirm and search are static and package-visible, so other tests in this package can
 * share them. The tall h2000dp screen keeps the rows the tests touch laid out.
 */
package com.cybezo.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.AppRun;
import com.cybezo.MainActivity;
import com.cybezo.base.actionbar.actions.Action;
import com.cybezo.base.tab.TabLayoutManager;
import com.cybezo.comments.file.FileCommentActivity;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.message.Message;
import com.cybezo.search.BaseSearchTableFragment;
import com.cybezo.stub.StubServer;
import com.cybezo.workbench.message.follow.FollowMessageListActivity;
import com.cybezo.zjut.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The Messages tab as Alice reaches it after sign-in: its rows, the type filter, paging, opening,
 * marking read and deleting messages; the follow messages' page; the message search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MessagesTest {
    private StubServer server;
    private MainActivity main;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void stopServer() throws Exception {
        AppRun.stop(server);
    }

    /**
     * Sets main first, since openTab and most checks read from it.
     */
    private RecyclerView openMessagesTab() throws Exception {
        main = AppRun.signIn("alice@example.com", "alice123");
        return openTab(main, R.id.tab_messages);
    }

    /**
     * Taps the tab of the main screen; the list of its page.
     */
    static RecyclerView openTab(MainActivity main, int tab) throws Exception {
        main.findViewById(tab).performClick();
        AppRun.settle(1000);
        // A tab's page is a fragment tagged with the tab's view id as a string, and its list has
        // the id list.
        return (RecyclerView) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(tab)).getView().findViewById(R.id.list);
    }

    private static List<?> rows(RecyclerView list) {
        // The adapter's data, not its views. It includes the two leading rows that are not
        // messages: the search row at 0 and the filter row at 1.
        return ((ListDelegationAdapter<?>) list.getAdapter()).getItems();
    }

    /**
     * The row of the message of that id, as the list draws it.
     */
    private static View row(RecyclerView list, long messageId) {
        // Finds the position by matching id among Message items, then takes the view holder there.
        // It returns null if the message is not in the data; a row that is not laid out has no
        // holder and throws.
        List<?> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof Message && ((Message) rows.get(i)).id == messageId) {
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Taps the row of that text in the bottom menu that the activity shows under the tag.
     */
    static void pickMenu(FragmentActivity activity, String tag, String text) {
        // Idles first so the dialog fragment under the tag has its view.
        shadowOf(Looper.getMainLooper()).idle();
        View root = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
        RecyclerView menu = (RecyclerView) root.findViewById(R.id.menu_list);
        // Scans every adapter position of the menu; each row must be laid out for its holder to
        // exist.
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            View menuRow = menu.findViewHolderForAdapterPosition(i).itemView;
            if (text.equals(text(menuRow, R.id.menu_text))) {
                menuRow.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test, naming the text, when no row matches.
        throw new AssertionError("No menu row " + text);
    }

    /**
     * Taps the positive button of the dialog that the activity shows under the tag.
     */
    static void confirm(FragmentActivity activity, String tag) throws Exception {
        // Idles so the dialog exists; the tap then settles for the call it makes.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(1000);
    }

    private JsonObject stored(String collection, long id) {
        return server.store.find(collection, id);
    }

    @Test
    public void eachKindOfMessageShowsItsTitleSenderAndContent() throws Exception {
        RecyclerView list = openMessagesTab();
        // Two leading rows plus eight messages.
        assertEquals(2 + 8, rows(list).size());
        assertEquals("Projects", text(row(list, 7), R.id.title));
        assertEquals("Bob Member", text(row(list, 7), R.id.desc_name));
        // A share row shows the share text with an empty name, since the name goes in desc_name.
        assertEquals(main.getString(R.string.someone_share_folder_to_you_1, ""), text(row(list, 7), R.id.desc_info));
        assertEquals("Bob Member: ", text(row(list, 5), R.id.desc_name));
        assertEquals("Please check the dates.", text(row(list, 5), R.id.desc_info));
        assertEquals("Bob Member: ", text(row(list, 6), R.id.desc_name));
        assertEquals("Fine by me", text(row(list, 6), R.id.desc_info));
        List<String> titles = new ArrayList<>();
        // Skips the two leading rows so titles follow list order.
        for (Object message : rows(list).subList(2, rows(list).size())) {
            titles.add(text(row(list, ((Message) message).id), R.id.title));
        }
        assertEquals(List.of("Followed items", "report.txt", "Plan for the next quarter", "Monthly report", "Projects",
                main.getString(R.string.menu_collab_message), "Photos for the fair", "Copy spec.pdf"), titles);
    }

    @Test
    public void filterByTypeShowsEveryPageOfThatTypeOnly() throws Exception {
        // Adds 25 comment messages with rising modified_at; with the comment messages already
        // stored they make the 26 rows checked below.
        for (int i = 0; i < 25; i++) {
            server.store.add("messages", JsonParser.parseString("{\"_user_id\": 1, \"type\": \"comment\", \"unread_count\": 0, \"modified_at\": " + (1600000000 + i)
                    + ", \"object_typed_id\": \"file_1002\", \"most_recent_message\": {\"item_name\": \"photo.png\", \"user_full_name\": \"Bob Member\", \"content\": \"Nice " + i + "\"}}").getAsJsonObject());
        }
        RecyclerView list = openMessagesTab();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.operate_area).performClick();
        // The filter menu row for comments is picked by its label.
        pickMenu(main, "message_filter", main.getString(R.string.menu_comment_message));
        AppRun.settle(1000);

        List<?> rows = rows(list);
        // All 26 comments are listed, beyond a single page, and no other type among them.
        assertEquals(2 + 26, rows.size());
        for (Object row : rows.subList(2, rows.size())) {
            assertEquals("comment", ((Message) row).type);
        }
        // The filter row then shows the chosen type as its title.
        assertEquals(main.getString(R.string.menu_comment_message), text(list.findViewHolderForAdapterPosition(1).itemView, R.id.title));
    }

    @Test
    public void tappingACommentMessageOpensItsCommentsAndMarksItRead() throws Exception {
        RecyclerView list = openMessagesTab();
        // Message 2 is a comment on file 1001, so its row opens that file's comments.
        row(list, 2).performClick();
        Activity comments = AppRun.next();
        assertTrue(comments instanceof FileCommentActivity);
        assertEquals(1001, comments.getIntent().getLongExtra("item_id", 0));
        AppRun.settle(500);
        // Opening it set unread_count to 0 in the store.
        assertEquals(0, stored("messages", 2).get("unread_count").getAsInt());
    }

    @Test
    public void swipeButtonsMarkReadAndDeleteAndAFailureIsTold() throws Exception {
        RecyclerView list = openMessagesTab();
        // The swipe buttons are tapped directly, without a swipe.
        row(list, 5).findViewById(R.id.btn_mark_as_read).performClick();
        AppRun.settle(500);
        assertEquals(0, stored("messages", 5).get("unread_count").getAsInt());
        // The unread badge hides once the message is read.
        assertEquals(View.GONE, row(list, 5).findViewById(R.id.unread_count_text).getVisibility());

        row(list, 5).findViewById(R.id.btn_delete).performClick();
        AppRun.settle(500);
        assertNull(stored("messages", 5));
        assertNull(row(list, 5));

        // Removing message 6 from the store first makes its delete call fail, and the failure is
        // shown as the toast.
        server.store.list("messages").remove(stored("messages", 6));
        row(list, 6).findViewById(R.id.btn_delete).performClick();
        AppRun.settle(500);
        assertEquals("No such message", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The follow message's page, opened from its row of the Messages tab.
     */
    private FollowMessageListActivity openFollowMessage() throws Exception {
        // Message 1 is the follow message; its row opens the follow page.
        row(openMessagesTab(), 1).performClick();
        FollowMessageListActivity follow = (FollowMessageListActivity) AppRun.next();
        AppRun.settle(1000);
        return follow;
    }

    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.list);
    }

    @Test
    public void followMessageLoadsItsEntriesPageByPageToTheLast() throws Exception {
        for (int i = 0; i < 25; i++) {
            // Adds 25 entries to message 1 on top of the three it already has, 28 in all.
            server.store.add("follow_items", JsonParser.parseString("{\"_message_id\": 1, \"has_read\": true, \"created_at\": " + (1600000000 + i)
                    + ", \"item\": {\"id\": 1004, \"type\": \"file\", \"name\": \"notes.txt\"}}").getAsJsonObject());
        }
        FollowMessageListActivity follow = openFollowMessage();
        // One header row plus a first page of 20 entries.
        assertEquals(1 + 20, rows(list(follow)).size());
        // Scrolling far past the end asks for the next page.
        list(follow).scrollBy(0, 100000);
        AppRun.settle(1000);
        assertEquals(1 + 28, rows(list(follow)).size());
        // A HashSet of the same size shows that no entry was loaded twice.
        assertEquals(1 + 28, new HashSet<>(rows(list(follow))).size());

        // Mark-all-read from the action bar, confirmed in its dialog.
        follow.getActionLayoutManager().getActionView(Action.mark_read).performClick();
        confirm(follow, "mark_all_read_dialog");
        assertTrue(stored("follow_items", 2).get("has_read").getAsBoolean() && stored("follow_items", 3).get("has_read").getAsBoolean());
        // With nothing unread left, the action turns disabled.
        assertFalse(follow.getActionLayoutManager().getActionView(Action.mark_read).isEnabled());
    }

    @Test
    public void followEntriesAreOpenedMarkedReadAndDeleted() throws Exception {
        FollowMessageListActivity follow = openFollowMessage();
        assertEquals(1 + 3, rows(list(follow)).size());
        // Newest first: report.txt (3, unread), photo.png (2, unread), Projects (1, read).
        list(follow).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_more).performClick();
        pickMenu(follow, "follow_item_more_dialog", follow.getString(R.string.mark_as_read));
        AppRun.settle(500);
        assertTrue(stored("follow_items", 3).get("has_read").getAsBoolean());
        assertEquals(View.GONE, list(follow).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.unread_tip).getVisibility());

        // Position 3 is the read Projects entry (id 1), which gets deleted.
        list(follow).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.item_more).performClick();
        pickMenu(follow, "follow_item_more_dialog", follow.getString(R.string.delete));
        AppRun.settle(500);
        assertNull(stored("follow_items", 1));
        assertEquals(1 + 2, rows(list(follow)).size());

        // After the delete, position 2 is photo.png (entry 2); opening it previews file 1002 and
        // marks the entry read.
        list(follow).findViewHolderForAdapterPosition(2).itemView.performClick();
        Activity preview = AppRun.next();
        assertEquals(1002, ((FileItem) preview.getIntent().getSerializableExtra("item")).id);
        AppRun.settle(500);
        assertTrue(stored("follow_items", 2).get("has_read").getAsBoolean());
    }

    /**
     * Searches the keyword on the search screen, as the keyboard's search key does; the list of
     * the shown tab.
     */
    static RecyclerView search(Activity screen, String keyword) throws Exception {
        // Types the keyword and fires the search editor action, as the keyboard's search key
        // would.
        EditText edit = (EditText) screen.findViewById(R.id.search_edit);
        edit.setText(keyword);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.settle(1000);
        // The screen's content fragment is the search table; the list comes from the page of its
        // current tab.
        TabLayoutManager tabs = ((BaseSearchTableFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(android.R.id.content)).getTabLayoutManager();
        return (RecyclerView) tabs.getFragment(tabs.getCurrentTab().tag).getView().findViewById(R.id.list);
    }

    /**
     * The message search, opened from the Messages tab's search row.
     */
    private Activity openMessageSearch() throws Exception {
        // Row 0 of the Messages tab is the search row.
        openMessagesTab().findViewHolderForAdapterPosition(0).itemView.performClick();
        return AppRun.next();
    }

    @Test
    public void messageSearchFindsTheMatchingMessagesAndOpensOne() throws Exception {
        Activity screen = openMessageSearch();
        // A share found by its sender's name is titled by its item.
        assertTrue(AppRun.texts(search(screen, "Bob")).contains("Projects|"));
        // Found by its item's name, it tells who shared it.
        assertEquals("Bob Member shared a folder with you", text(search(screen, "Projects").findViewHolderForAdapterPosition(0).itemView, R.id.desc_name));
        // A collaboration found by its sender is titled by its folder; found by its folder, it tells who invited.
        assertEquals("Partner folder", text(search(screen, "Dan").findViewHolderForAdapterPosition(0).itemView, R.id.title));
        assertEquals("Dan Partner invited you to collaborate", text(search(screen, "Partner folder").findViewHolderForAdapterPosition(0).itemView, R.id.desc_name));
        RecyclerView hits = search(screen, "report");
        // report matches two messages, the report.txt comment first, then Monthly report.
        assertEquals(2, rows(hits).size());
        assertEquals("report.txt", text(hits.findViewHolderForAdapterPosition(0).itemView, R.id.title));
        assertEquals("Monthly report", text(hits.findViewHolderForAdapterPosition(1).itemView, R.id.title));
        hits.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity comments = AppRun.next();
        assertEquals(1001, comments.getIntent().getLongExtra("item_id", 0));
    }

    @Test
    public void aReviewHitWithSeveralMatchingRepliesShowsHowMany() throws Exception {
        // A second reply in review 1 that also contains dates; the review stays one hit whose
        // description counts two matches.
        server.store.find("reviews", 1).getAsJsonArray("_comments").add(JsonParser.parseString("{\"id\": 2, \"content\": \"The dates are fine now.\", \"user\": {\"id\": 1}}"));
        RecyclerView hits = search(openMessageSearch(), "dates");
        assertEquals(1, rows(hits).size());
        assertTrue(text(hits.findViewHolderForAdapterPosition(0).itemView, R.id.desc_name).contains("2 matching replies"));
    }
}
