/*
 * Robolectric tests that sign in against a stub server and drive the Quick access tab, the file
 * search, a file's comments and the file picker, then check both the views and the server's store.
 * Each test starts a server in startServer and stops it in stopServer. The open helpers sign in
 * and set main before any tab or dialog is used. The row helpers take the items of the list's
 * ListDelegationAdapter and use each item's index as its adapter position to reach its laid-out
 * view. The tests also edit server.store directly to set up failures, such as a trashed or deleted
 * folder or a bookmark that is already gone.
 */
package com.cybezo.workbench;

import static com.cybezo.workbench.MessagesTest.confirm;
import static com.cybezo.workbench.MessagesTest.pickMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.AppRun;
import com.cybezo.CybezoRedirector;
import com.cybezo.MainActivity;
import com.cybezo.comments.file.FileCommentActivity;
import com.cybezo.contacts.addcontact.presenter.EditMemberPresenter;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.folderlist.folderpage.feed.ItemFeedListFragment;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.folderselect.file.FileSelectActivity;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.SearchItem;
import com.cybezo.model.user.User;
import com.cybezo.stub.StubServer;
import com.cybezo.zjut.R;
import com.google.gson.JsonObject;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The Quick access tab and the bookmarks that other screens add; the file search from the Files
 * tab; the comments of a file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class QuickAccessSearchCommentsTest {
    /**
     * The stub backend; tests read its store to check what the app sent and edit it to set up
     * cases.
     */
    private StubServer server;
    /**
     * Set by each sign-in helper and used afterwards for tab lookups, dialogs and strings.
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

    /**
     * Assigns main, so it must run before any test step that uses main.
     */
    private RecyclerView openQuickAccessTab() throws Exception {
        main = AppRun.signIn("alice@example.com", "alice123");
        return MessagesTest.openTab(main, R.id.tab_quick_access);
    }

    /**
     * The bookmarks the list shows, in its order.
     */
    private static List<BookMarkItem> bookmarks(RecyclerView list) {
        // Only BookMarkItem rows are kept, so any other row type in the adapter is skipped and the
        // list's order is kept.
        List<BookMarkItem> bookmarks = new ArrayList<>();
        for (Object row : ((ListDelegationAdapter<?>) list.getAdapter()).getItems()) {
            if (row instanceof BookMarkItem) bookmarks.add((BookMarkItem) row);
        }
        return bookmarks;
    }

    /**
     * Returns null when no bookmark row has that id; callers chain on the result, so a missing id
     * ends in a NullPointerException.
     */
    private static View bookmarkRow(RecyclerView list, long bookmarkId) {
        List<?> rows = ((ListDelegationAdapter<?>) list.getAdapter()).getItems();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof BookMarkItem && ((BookMarkItem) rows.get(i)).getId() == bookmarkId) {
                // The item index is used as the adapter position; findViewHolderForAdapterPosition
                // gives null for a position with no laid-out holder, and the h2000dp qualifier
                // gives a 2000dp tall screen to lay rows out on.
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        return null;
    }

    /**
     * Taps the swipe button of that text on the row.
     */
    private static void tapSwipeButton(View row, String text) throws Exception {
        // The search starts at child 1, so child 0 is never matched; each later child is cast to
        // TextView, and a child of another type throws ClassCastException.
        ViewGroup swipe = (ViewGroup) row;
        for (int i = 1; i < swipe.getChildCount(); i++) {
            if (text.equals(((TextView) swipe.getChildAt(i)).getText().toString())) {
                swipe.getChildAt(i).performClick();
                AppRun.settle(1000);
                return;
            }
        }
        // Reached only when no child from index 1 on shows exactly that text.
        throw new AssertionError("No swipe button " + text);
    }

    private List<Long> bookmarkIds(RecyclerView list) {
        List<Long> ids = new ArrayList<>();
        for (BookMarkItem bookmark : bookmarks(list)) ids.add(bookmark.getId());
        return ids;
    }

    @Test
    public void quickAccessListsBookmarksPinnedFirstOpensOneAndTellsOfAGoneFolder() throws Exception {
        RecyclerView list = openQuickAccessTab();
        // Bookmarks 2 and 3 come before 1, and the top tag is visible on 2 but gone on 1, so
        // pinned rows are listed first.
        assertEquals(List.of(2L, 3L, 1L), bookmarkIds(list));
        assertEquals(View.VISIBLE, bookmarkRow(list, 2).findViewById(R.id.img_top_tag).getVisibility());
        assertEquals(View.GONE, bookmarkRow(list, 1).findViewById(R.id.img_top_tag).getVisibility());
        assertEquals("1 items", ((TextView) bookmarkRow(list, 1).findViewById(R.id.info)).getText().toString());

        bookmarkRow(list, 1).performClick();
        Activity department = AppRun.next();
        // The tap opens an activity whose spaceLocation extra carries department 10.
        assertEquals(10, ((SpaceLocation) department.getIntent().getSerializableExtra("spaceLocation")).getDepartmentId());

        // The bookmarked folder goes to the trash: coming back to the tab, its row says so.
        server.store.find("folders", 100).addProperty("in_trash", true);
        // Switching to Files and back builds the Quick access rows again from the store, which now
        // marks folder 100 as trashed.
        MessagesTest.openTab(main, R.id.tab_files);
        list = MessagesTest.openTab(main, R.id.tab_quick_access);
        // Bookmark 2's row keeps its name but its date line shows the no-permission text, so this
        // row is the one for folder 100.
        assertEquals(main.getString(R.string.has_no_permission_or_has_been_deleted), ((TextView) bookmarkRow(list, 2).findViewById(R.id.album_date)).getText().toString());
        assertEquals("Projects", ((TextView) bookmarkRow(list, 2).findViewById(R.id.album_name)).getText().toString());
        bookmarkRow(list, 2).performClick();
        AppRun.settle(500);
        // Tapping such a row shows the dialog tagged tips_no_permission rather than opening the
        // folder.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("tips_no_permission"));
    }

    @Test
    public void rowButtonsPinAndRemoveABookmarkAndAFailureIsTold() throws Exception {
        RecyclerView list = openQuickAccessTab();
        tapSwipeButton(bookmarkRow(list, 1), main.getString(R.string.set_to_top));
        // Pinning sets the stored top value above 0 and moves bookmark 1 ahead, giving the order
        // 1, 2, 3.
        assertTrue(server.store.find("bookmarks", 1).get("top").getAsLong() > 0);
        assertEquals(List.of(1L, 2L, 3L), bookmarkIds(list));

        tapSwipeButton(bookmarkRow(list, 1), main.getString(R.string.delete_common_use));
        confirm(main, "bookmark_delete_dialog");
        assertNull(server.store.find("bookmarks", 1));
        assertEquals(List.of(2L, 3L), bookmarkIds(list));

        // Bookmark 3 is removed only on the server, so its row stays; deleting it then fails, a
        // toast gives the server's text and the list is left as 2, 3.
        server.store.list("bookmarks").remove(server.store.find("bookmarks", 3));
        tapSwipeButton(bookmarkRow(list, 3), main.getString(R.string.delete_common_use));
        confirm(main, "bookmark_delete_dialog");
        assertEquals("No such bookmark", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(2L, 3L), bookmarkIds(list));
    }

    @Test
    public void quickAccessTabMadeAnewAfterPinningListsTheBookmarks() throws Exception {
        RecyclerView list = openQuickAccessTab();
        tapSwipeButton(bookmarkRow(list, 1), main.getString(R.string.set_to_top));
        List<Throwable> unhandled = new ArrayList<>();
        // Undeliverable Rx errors raised while the activity is recreated are collected here rather
        // than thrown; the finally block resets the global handler so later tests get default
        // handling.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        try {
            main = (MainActivity) AppRun.recreate(main);
            AppRun.settle(1000);
        } finally {
            RxJavaPlugins.setErrorHandler(null);
        }
        // An empty list means no error reached the handler during recreate and settle.
        assertEquals(List.of(), unhandled);
        // The tab fragment is found by the string of the tab's id; after recreation the pinned
        // bookmark 1 still comes first.
        list = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_quick_access)).getView().findViewById(R.id.list);
        assertEquals(List.of(1L, 2L, 3L), bookmarkIds(list));
    }

    @Test
    public void folderRowMoreMenuOpensTheFoldersFeeds() throws Exception {
        RecyclerView list = openQuickAccessTab();
        // The more button of folder row 2 opens the dialog tagged folder_file_operate_dialog, and
        // pickMenu chooses the see-feeds entry.
        bookmarkRow(list, 2).findViewById(R.id.item_more).performClick();
        pickMenu(main, "folder_file_operate_dialog", main.getString(R.string.see_feeds));
        Activity folder = AppRun.next();
        assertEquals(100, ((SpaceLocation) folder.getIntent().getSerializableExtra("spaceLocation")).folderItem.id);
        // The folder screen opens on folder 100 with its default type set to feed.
        assertEquals("feed", folder.getIntent().getStringExtra("folder_detail_default_type"));
    }

    /**
     * The file search, opened from the search row of the Files tab.
     */
    private Activity openFileSearch() throws Exception {
        main = AppRun.signIn("alice@example.com", "alice123");
        // Position 0 of the Files tab list is the search row; tapping it starts the search
        // activity, which AppRun.next returns.
        MessagesTest.openTab(main, R.id.tab_files).findViewHolderForAdapterPosition(0).itemView.performClick();
        return AppRun.next();
    }

    private static SearchItem hit(RecyclerView hits, int position) {
        // Casts the item at that position; a row of another type throws ClassCastException.
        return (SearchItem) ((ListDelegationAdapter<?>) hits.getAdapter()).getItems().get(position);
    }

    @Test
    public void fileSearchFromTheFilesTabFindsByNameAndOpensAHit() throws Exception {
        RecyclerView hits = MessagesTest.search(openFileSearch(), "report");
        // The query "report" gives file 1001 as the first hit, shown as report.txt; tapping it
        // opens a preview whose item extra is that file.
        assertEquals(1001, hit(hits, 0).getItem().id);
        assertEquals("report.txt", ((TextView) hits.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.album_name)).getText().toString());
        hits.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity preview = AppRun.next();
        assertEquals(1001, ((FileItem) preview.getIntent().getSerializableExtra("item")).id);
    }

    @Test
    public void searchHitButtonsMarkItForQuickAccessAndItsMenuActsOnIt() throws Exception {
        Activity search = openFileSearch();
        RecyclerView hits = MessagesTest.search(search, "report");
        // Marking the hit adds a file bookmark for 1001 to the store, and the delete button then
        // removes it; the row view is fetched again before each tap.
        tapSwipeButton(hits.findViewHolderForAdapterPosition(0).itemView, search.getString(R.string.set_as_common_use));
        assertTrue(fileBookmarked(1001));
        tapSwipeButton(hits.findViewHolderForAdapterPosition(0).itemView, search.getString(R.string.delete_common_use));
        assertFalse(fileBookmarked(1001));

        hits.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_more).performClick();
        // pickMenu takes a FragmentActivity, so the search activity is cast to one; see feeds
        // opens a page named by ItemFeedListFragment.
        pickMenu((FragmentActivity) search, "folder_file_operate_dialog", search.getString(R.string.see_feeds));
        Activity feeds = AppRun.next();
        assertEquals(ItemFeedListFragment.class.getName(), feeds.getIntent().getStringExtra("page"));
    }

    private boolean fileBookmarked(long fileId) {
        // True when any stored bookmark has type "file" and the given item_id; a bookmark without
        // a type field would throw here.
        for (JsonObject bookmark : server.store.list("bookmarks")) {
            if (bookmark.get("type").getAsString().equals("file") && bookmark.get("item_id").getAsLong() == fileId) return true;
        }
        return false;
    }

    /**
     * The comments of report.txt, opened as its comment message opens them.
     */
    private FileCommentActivity openComments(long fileId) throws Exception {
        main = AppRun.signIn("alice@example.com", "alice123");
        // Opens the comments of the file as the redirector does, then settles so they are loaded
        // before the test reads the list.
        CybezoRedirector.gotoComment(main, fileId, true);
        FileCommentActivity comments = (FileCommentActivity) AppRun.next();
        AppRun.settle(1000);
        return comments;
    }

    private int commentsOf(long fileId) {
        int count = 0;
        // Counts the stored comments of that file, whatever their author.
        for (JsonObject comment : server.store.list("comments")) {
            if (comment.get("item_id").getAsLong() == fileId) count++;
        }
        return count;
    }

    @Test
    public void commentsAreLoadedSentAndDeleted() throws Exception {
        FileCommentActivity comments = openComments(1001);
        RecyclerView list = (RecyclerView) comments.findViewById(R.id.list);
        // The file starts with 2 comments; sending one adds it both to the store and to the list,
        // giving 3 each.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("report.txt", ((TextView) comments.findViewById(R.id.comment_item_name)).getText().toString());

        ((EditText) comments.findViewById(R.id.comment_input)).setText("See you then");
        comments.findViewById(R.id.comment_send).performClick();
        AppRun.settle(1500);
        assertEquals(3, commentsOf(1001));
        assertEquals(3, list.getAdapter().getItemCount());

        // Alice's own "Thanks!" is the second comment.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Confirming the dialog tagged comment_delete_dialog deletes comment 2 on the server and
        // brings the list back to 2.
        confirm(comments, "comment_delete_dialog");
        assertNull(server.store.find("comments", 2));
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aMentionedMemberIsToldAndTheNameLeadsToTheFolder() throws Exception {
        FileCommentActivity comments = openComments(1001);
        comments.findViewById(R.id.comment_at).performClick();
        // The @ button starts a picker for a result; the test answers it with one selected member
        // of id 2.
        Intent picker = shadowOf(comments).getNextStartedActivityForResult().intent;
        User bob = new User();
        bob.id = 2;
        bob.name = "Bob Member";
        shadowOf(comments).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(EditMemberPresenter.EXTRA_SELECTED_MEMBERS, new ArrayList<>(List.of(bob))));
        EditText input = (EditText) comments.findViewById(R.id.comment_input);
        // The picked name is inserted as "@name " with a trailing space, so appended text follows
        // it directly.
        assertEquals("@Bob Member ", input.getText().toString());
        input.append("please look");
        comments.findViewById(R.id.comment_send).performClick();
        AppRun.settle(1500);
        // Sending stores a message for user 2 whose object_typed_id is file_1001, so the mention
        // reaches that member.
        assertTrue(server.store.list("messages").stream().anyMatch(message -> message.get("_user_id").getAsLong() == 2
                && message.get("object_typed_id").getAsString().equals("file_1001")));

        // Tapping the file's name opens its folder, 100.
        comments.findViewById(R.id.comment_item_name).performClick();
        Activity folder = AppRun.next();
        assertEquals(100, ((SpaceLocation) folder.getIntent().getSerializableExtra("spaceLocation")).folderItem.id);
    }

    @Test
    public void aFailedFolderLoadClosesTheWaitAndTellsWhy() throws Exception {
        FileCommentActivity comments = openComments(1001);
        // With folder 100 gone from the store, the folder load behind a tap on the name fails.
        server.store.list("folders").remove(server.store.find("folders", 100));
        comments.findViewById(R.id.comment_item_name).performClick();
        AppRun.settle(1000);
        // The wait dialog tagged goto_folder_list is dismissed on failure, an error_confirm dialog
        // is shown, and confirming it finishes the comments screen.
        assertNull(comments.getSupportFragmentManager().findFragmentByTag("goto_folder_list"));
        confirm(comments, "error_confirm");
        assertTrue(comments.isFinishing());
    }

    /**
     * Taps the list row that shows the text, in the activity's window.
     */
    private static void tapRow(Activity activity, String text) throws Exception {
        // AppRun.row finds the row showing that text; the settle lets the tap's work finish before
        // the next step.
        AppRun.row(activity, text).performClick();
        AppRun.settle(1000);
    }

    @Test
    public void filePickersBottomBarCountsThePickedFilesAndHandsThemBack() throws Exception {
        main = AppRun.signIn("alice@example.com", "alice123");
        // The picker is started with allow_multiple set; until a file is picked the count shows
        // the prompt and done is disabled.
        Activity picker = AppRun.start(new Intent(main, FileSelectActivity.class).putExtra("allow_multiple", true));
        AppRun.settle(1000);
        TextView count = (TextView) picker.findViewById(R.id.tv_selected_count);
        assertEquals(picker.getString(R.string.please_select_files), count.getText().toString());
        assertFalse(picker.findViewById(R.id.done).isEnabled());

        tapRow(picker, "Engineering docs");
        tapRow(picker, "plan.txt");
        // After both taps the count is 1, so only plan.txt is counted as picked; the text is the
        // already_selected_files format filled with 1.
        assertEquals(String.format(picker.getString(R.string.already_selected_files), 1), count.getText().toString());
        assertTrue(picker.findViewById(R.id.done).isEnabled());
        picker.findViewById(R.id.done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Done returns RESULT_OK, and its extras, read through getSelectedItems, hold file 2002
        // first.
        assertEquals(2002, FileSelectActivity.getSelectedItems(shadowOf(picker).getResultIntent().getExtras()).get(0).id);
    }
}
