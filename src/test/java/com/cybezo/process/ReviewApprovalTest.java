/*
 * Tests the review and approval screens as the app reaches them: through CybezoRedirector, the
 * Recent screen's menu, the messages tab and the submit screen, against a fresh StubServer per
 * test. Each test signs in itself as whichever user acts. Helpers lay RecyclerViews out at a fixed
 * size so their rows exist, read row texts from adapters or views, and drive the comment dialog,
 * the reviewer picker and menus. Results are checked twice over: on screen, and in the server
 * store's "state" fields and review nodes, which the app changes through its requests.
 */
package com.cybezo.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.AppRun;
import com.cybezo.CybezoRedirector;
import com.cybezo.MainActivity;
import com.cybezo.api.FileFolderApi;
import com.cybezo.contacts.addcontact.BaseColleagueSelectActivityV2;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.message.Message;
import com.cybezo.model.process.review.ReviewFileItem;
import com.cybezo.model.process.review.ReviewProcess;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.preview.PreviewBrowserActivity;
import com.cybezo.process.approval.ApprovalInfoActivity;
import com.cybezo.process.review.ReviewInfoActivity;
import com.cybezo.process.review.ReviewListActivity;
import com.cybezo.process.review.ReviewSubmitActivity;
import com.cybezo.process.review.delegate.ReviewTextRow;
import com.cybezo.stub.StubServer;
import com.cybezo.zjut.R;
import com.google.gson.JsonArray;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Document reviews (the user's reviews, a review's page, its actions and reviewers) and approvals
 * (behaviour reviews), reached as the app reaches them, acting on the seeded reviews 1 (Bob's,
 * reviewed by Alice) and 2 (Alice's, reviewed by Bob) and approval 1 (Bob's copy, approved by
 * Alice).
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewApprovalTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void stopServer() throws Exception {
        AppRun.stop(server);
    }

    private static void layout(View view) {
        // Measuring at exactly 1080 pixels wide and at most 4000 tall, then laying out, binds the
        // rows, so view holders exist for the position asked for.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling first makes the wanted position one of the rows bound by the layout; a
        // position left unbound gives a null holder and this line throws.
        list.scrollToPosition(position);
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Review 1, given 25 feeds in all, opened by Alice: its first page shows 20.
     */
    private ReviewInfoActivity openReviewOf25Feeds() throws Exception {
        JsonArray feeds = server.store.find("reviews", 1).getAsJsonArray("_feeds");
        // The seeded review's one feed plus 24 copies makes 25, so the first page of 20 leaves 5
        // for the next page.
        for (int i = 0; i < 24; i++) {
            feeds.add(feeds.get(0).deepCopy());
        }
        return openReview(AppRun.signIn("alice@example.com", "alice123"), 1);
    }

    private static ReviewInfoActivity openReview(MainActivity main, long id) throws Exception {
        CybezoRedirector.openReview(main, id);
        ReviewInfoActivity info = (ReviewInfoActivity) AppRun.next();
        AppRun.settle(1000);
        return info;
    }

    /**
     * The texts of the review page's rows, file rows by their file's name.
     */
    private static List<String> texts(Activity info) {
        List<String> texts = new ArrayList<>();
        for (Object row : ((ListDelegationAdapter<?>) ((RecyclerView) info.findViewById(R.id.review_info_list)).getAdapter()).getItems()) {
            // Rows are either ReviewTextRow or ReviewFileItem; any other row kind fails the cast.
            texts.add(row instanceof ReviewTextRow ? ((ReviewTextRow) row).text : ((ReviewFileItem) row).file_version.name);
        }
        return texts;
    }

    /**
     * Taps the action's button and confirms its comment dialog with the comment.
     */
    private static void act(Activity info, int button, String comment) throws Exception {
        info.findViewById(button).performClick();
        // Idling lets the click show its dialog before it is fetched as the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first EditText found depth-first in the dialog gets the comment; a dialog without
        // one gives null and this call throws.
        editText(dialog.getWindow().getDecorView()).setText(comment);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(1000);
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The instanceof check is part of the loop condition, so a plain view ends the search at
        // once; children are searched in order and the first match anywhere below wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private String state(String collection, long id) {
        return server.store.find(collection, id).get("state").getAsString();
    }

    @Test
    public void myReviewsListsTheReviewsAndOpensOneWithItsFilesCommentsAndFeeds() throws Exception {
        MainActivity main = AppRun.signIn("alice@example.com", "alice123");
        // Marks file 1001 as recently used, so the Recent list has a row at position 0 whose menu
        // holds the review entry.
        NetEngine.request(FileFolderApi.markAsRecent(1001)).execute();
        CybezoRedirector.openRecentUse(main);
        FragmentActivity recent = (FragmentActivity) AppRun.next();
        AppRun.settle(1000);
        row((RecyclerView) recent.findViewById(R.id.list), 0).findViewById(R.id.item_more).performClick();
        AppRun.menu(recent, recent.getString(R.string.manage_my_review));
        ReviewListActivity list = (ReviewListActivity) AppRun.next();
        AppRun.settle(1000);
        RecyclerView reviews = (RecyclerView) list.findViewById(R.id.review_list);
        List<?> submitted = ((ListDelegationAdapter<?>) reviews.getAdapter()).getItems();
        // The submitted tab lists only review 2, the one the signed-in user sent.
        assertEquals(1, submitted.size());
        assertEquals(2, ((ReviewProcess) submitted.get(0)).id);

        // The waiting tab lists the reviews this user must review, with review 1 first.
        list.findViewById(R.id.review_tab_waiting).performClick();
        AppRun.settle(1000);
        row(reviews, 0).performClick();
        ReviewInfoActivity info = (ReviewInfoActivity) AppRun.next();
        AppRun.settle(1000);
        List<String> texts = texts(info);
        assertEquals("Plan for the next quarter", texts.get(0));
        assertTrue(texts.contains("plan.txt"));
        // The file row's info line shows the size, 22 B for plan.txt.
        assertEquals("22 B", ((TextView) row((RecyclerView) info.findViewById(R.id.review_info_list), texts.indexOf("plan.txt")).findViewById(R.id.item_info)).getText().toString());
        assertTrue(texts.contains("Please check the dates."));
        assertTrue(texts.contains(info.getString(R.string.review_feed, "Bob Member", "submit")));
        assertEquals(View.VISIBLE, info.findViewById(R.id.review_pass).getVisibility());
        // The top right action stays hidden for the reviewer; the submitter's tests below use it.
        assertEquals(View.GONE, info.findViewById(R.id.action_right_text).getVisibility());

        row((RecyclerView) info.findViewById(R.id.review_info_list), texts.indexOf("plan.txt")).performClick();
        Activity preview = AppRun.next();
        assertTrue(preview instanceof PreviewBrowserActivity);
        // The preview is handed the file as a FileItem extra named "item"; 2002 is plan.txt.
        assertEquals(2002, ((FileItem) preview.getIntent().getSerializableExtra("item")).id);
    }

    @Test
    public void feedsLoadTheirNextPageFromTheLoadMoreRow() throws Exception {
        ReviewInfoActivity info = openReviewOf25Feeds();
        String submitted = info.getString(R.string.review_feed, "Bob Member", "submit");
        // Counts the submit feeds; only the first page of 20 is shown at this point.
        assertEquals(20, Collections.frequency(texts(info), submitted));
        row((RecyclerView) info.findViewById(R.id.review_info_list), texts(info).indexOf(info.getString(R.string.load_more))).performClick();
        AppRun.settle(1000);
        assertEquals(25, Collections.frequency(texts(info), submitted));
        // Once all 25 feeds are shown, the load more row goes away.
        assertFalse(texts(info).contains(info.getString(R.string.load_more)));
    }

    @Test
    public void aDoubleTapOnTheLoadMoreRowAddsTheNextFeedPageOnce() throws Exception {
        ReviewInfoActivity info = openReviewOf25Feeds();
        String submitted = info.getString(R.string.review_feed, "Bob Member", "submit");
        View more = row((RecyclerView) info.findViewById(R.id.review_info_list), texts(info).indexOf(info.getString(R.string.load_more)));
        // Both clicks come before any settle, so a second request for the same page would add 5
        // more and give 30, not 25.
        more.performClick();
        more.performClick();
        AppRun.settle(1000);
        assertEquals(25, Collections.frequency(texts(info), submitted));
    }

    @Test
    public void reviewerPassesAReviewWithAComment() throws Exception {
        ReviewInfoActivity info = openReview(AppRun.signIn("alice@example.com", "alice123"), 1);
        act(info, R.id.review_pass, "Fine");
        assertEquals("passed", state("reviews", 1));
        assertTrue(texts(info).contains("Fine"));
        // After acting, the reviewer's pass button is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.review_pass).getVisibility());
    }

    @Test
    public void reviewerRejectsAReview() throws Exception {
        ReviewInfoActivity info = openReview(AppRun.signIn("alice@example.com", "alice123"), 1);
        // An empty comment is accepted by the dialog.
        act(info, R.id.review_reject, "");
        assertEquals("rejected", state("reviews", 1));
        // The first row's detail shows the review's state after the reject.
        assertEquals(info.getString(R.string.review_state_rejected), ((ReviewTextRow) ((ListDelegationAdapter<?>) ((RecyclerView) info.findViewById(R.id.review_info_list)).getAdapter()).getItems().get(0)).detail);
    }

    @Test
    public void reviewerSendsAReviewBackToItsSubmitter() throws Exception {
        ReviewInfoActivity info = openReview(AppRun.signIn("bob@example.com", "bob123"), 2);
        act(info, R.id.review_back, "Redo the totals");
        assertEquals("sent_back", state("reviews", 2));
    }

    @Test
    public void submitterSeesANewerVersionOfAFileItsCommittedVersionsAndUpdatesIt() throws Exception {
        // Moves file 2002's current key to v2002-2, so it differs from the version committed in
        // the review and the row reports a newer one.
        server.store.find("files", 2002).addProperty("file_version_key", "v2002-2");
        ReviewInfoActivity info = openReview(AppRun.signIn("bob@example.com", "bob123"), 1);
        RecyclerView rows = (RecyclerView) info.findViewById(R.id.review_info_list);
        int position = texts(info).indexOf("plan.txt");
        TextView detail = (TextView) row(rows, position).findViewById(R.id.item_info);
        assertEquals(info.getString(R.string.review_file_has_newer_version), detail.getText().toString());

        row(rows, position).performLongClick();
        AppRun.menu(info, info.getString(R.string.history_version_committed));
        AppRun.settle(500);
        ListView versions = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // One committed version is listed, shown as version 1 of plan.txt.
        assertEquals(1, versions.getAdapter().getCount());
        assertEquals(info.getString(R.string.review_file_version, 1, "plan.txt"), versions.getAdapter().getItem(0).toString());
        // Dismissed so the next menu tap works on the review page, not on this list.
        ShadowDialog.getLatestDialog().dismiss();

        row(rows, position).performLongClick();
        AppRun.menu(info, info.getString(R.string.update_to_newest));
        AppRun.settle(500);
        detail = (TextView) row(rows, texts(info).indexOf("plan.txt")).findViewById(R.id.item_info);
        // After the update, the row no longer reports a newer version.
        assertFalse(info.getString(R.string.review_file_has_newer_version).equals(detail.getText().toString()));
    }

    @Test
    public void submitterPicksOtherReviewersThenClosesTheReview() throws Exception {
        ReviewInfoActivity info = openReview(AppRun.signIn("bob@example.com", "bob123"), 1);
        // For the submitter, the top right action opens a menu.
        info.findViewById(R.id.action_right_text).performClick();
        AppRun.menu(info, info.getString(R.string.edit_visitor));
        FragmentActivity submit = (FragmentActivity) AppRun.next();
        // The picker: Engineering's sub-department Design, then its member Erin.
        BaseColleagueSelectActivityV2 picker = openReviewerPicker(submit, R.string.single_review);
        pickRow(picker, "Design");
        pickRow(picker, "Erin Designer");
        // Picking one member updates both the count line and the done button.
        assertEquals("Selected: 1 people", ((TextView) picker.findViewById(R.id.selected_info)).getText().toString());
        assertEquals(picker.getString(R.string.done) + "(1)", ((TextView) picker.findViewById(R.id.confirm)).getText().toString());
        picker.findViewById(R.id.confirm).performClick();
        assertTrue(picker.isFinishing());
        submitWithPicked(submit, picker);
        JsonArray reviewers = server.store.find("reviews", 1).getAsJsonArray("nodes").get(0).getAsJsonObject().getAsJsonArray("reviewers");
        assertEquals(1, reviewers.size());
        // The first node now holds only the picked member, whose user id is 5.
        assertEquals(5, reviewers.get(0).getAsJsonObject().get("id").getAsLong());

        info.findViewById(R.id.action_right_text).performClick();
        AppRun.menu(info, info.getString(R.string.close_review));
        AppRun.settle(1000);
        assertEquals("closed", state("reviews", 1));
        // A closed review hides the submitter's action.
        assertEquals(View.GONE, info.findViewById(R.id.action_right_text).getVisibility());
    }

    @Test
    public void aStepOfSeveralReviewersIsSentAsSuch() throws Exception {
        MainActivity main = AppRun.signIn("alice@example.com", "alice123");
        FileItem report = new FileItem();
        report.id = 1001;
        report.name = "report.txt";
        // Starts the submit screen directly, with a one-file list as its "files" extra.
        FragmentActivity submit = (FragmentActivity) AppRun.start(new Intent(main, ReviewSubmitActivity.class)
                .putExtra("files", new ArrayList<>(Collections.singletonList(report))));
        BaseColleagueSelectActivityV2 picker = openReviewerPicker(submit, R.string.muliti_review);
        pickRow(picker, "Bob Member");
        pickRow(picker, "Design");
        pickRow(picker, "Erin Designer");
        picker.findViewById(R.id.confirm).performClick();
        submitWithPicked(submit, picker);
        List<JsonObject> reviews = server.store.list("reviews");
        // The new review is the last one in the store, and its first node is the step just built.
        JsonObject step = reviews.get(reviews.size() - 1).getAsJsonArray("nodes").get(0).getAsJsonObject();
        // Three rows were tapped, but Design is a department that opens, so two members are
        // picked.
        assertEquals(2, step.getAsJsonArray("reviewers").size());
        assertEquals(3, step.get("type").getAsInt());
    }

    /**
     * On the submit screen, taps the cell that adds a step and the menu row of the step's kind;
     * the reviewer picker it opens.
     */
    private static BaseColleagueSelectActivityV2 openReviewerPicker(FragmentActivity submit, int kind) throws Exception {
        AppRun.settle(500);
        // The review_reviewers container's first child is the chip list, and its last cell is the
        // one that adds a step.
        RecyclerView chips = (RecyclerView) ((ViewGroup) submit.findViewById(R.id.review_reviewers)).getChildAt(0);
        row(chips, chips.getAdapter().getItemCount() - 1).performClick();
        AppRun.menu(submit, submit.getString(kind));
        BaseColleagueSelectActivityV2 picker = (BaseColleagueSelectActivityV2) AppRun.next();
        AppRun.settle(1000);
        return picker;
    }

    /**
     * The picker's result goes back to the submit screen, which then sends.
     */
    private static void submitWithPicked(FragmentActivity submit, Activity picker) throws Exception {
        // Hands the picker's result back to the submit screen by hand, matching the request
        // through the intent that started the picker.
        shadowOf(submit).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppRun.settle(300);
        submit.findViewById(R.id.action_right_text).performClick();
        AppRun.settle(1000);
    }

    /**
     * Taps the picker's row that shows the text: a department opens, a member is picked.
     */
    private static void pickRow(BaseColleagueSelectActivityV2 picker, String text) throws Exception {
        // Fetched from the picker's current fragment on each call, because opening a department
        // shows a new fragment with its own list.
        RecyclerView list = (RecyclerView) picker.getFragmentStackManager().getCurrentFragment().getView().findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            TextView name = (TextView) row.findViewById(R.id.name);
            if (name != null && text.equals(name.getText().toString())) {
                row.performClick();
                AppRun.settle(1000);
                return;
            }
        }
        // Fails only after every row has been checked without a match.
        throw new AssertionError("No row " + text);
    }

    private ApprovalInfoActivity openApprovalMessage(MainActivity main) throws Exception {
        // A behavior_review message for user 1 whose object id behavior_review_1 points at
        // approval 1, added before the messages tab loads.
        server.store.add("messages", JsonParser.parseString("{\"_user_id\": 1, \"type\": \"behavior_review\", \"unread_count\": 1,"
                + " \"modified_at\": 1700005000, \"object_typed_id\": \"behavior_review_1\", \"most_recent_message\": {\"review_name\": \"spec.pdf\","
                + " \"source\": 1, \"behavior_type\": 2, \"reviewer_full_name\": \"Bob Member\", \"content\": \"\", \"is_voice\": false}}").getAsJsonObject());
        main.findViewById(R.id.tab_messages).performClick();
        AppRun.settle(1000);
        // The messages tab's fragment is found by its tag, which is the tab's id written as a
        // string.
        RecyclerView list = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_messages)).getView().findViewById(R.id.list);
        List<?> rows = ((ListDelegationAdapter<?>) list.getAdapter()).getItems();
        for (int i = 0; i < rows.size(); i++) {
            // Clicks every behavior_review message in the list; the added one opens the approval
            // that next() returns.
            if (rows.get(i) instanceof Message && ((Message) rows.get(i)).type.equals("behavior_review")) {
                row(list, i).performClick();
            }
        }
        ApprovalInfoActivity approval = (ApprovalInfoActivity) AppRun.next();
        AppRun.settle(1000);
        return approval;
    }

    /**
     * The approval page's rows as their texts: titles, item names, folders and comments.
     */
    private static List<String> approvalTexts(Activity approval) {
        RecyclerView list = (RecyclerView) approval.findViewById(R.id.approval_list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            // Rows carry different views, so only the ids a row has are read, in this order:
            // title, item name, row text, detail.
            for (int id : new int[]{R.id.title, R.id.item_name, R.id.row_text, R.id.row_detail}) {
                if (row.findViewById(id) != null) {
                    texts.add(((TextView) row.findViewById(id)).getText().toString());
                }
            }
        }
        return texts;
    }

    @Test
    public void approvalMessageOpensTheApprovalWithItsFilesFoldersAndComments() throws Exception {
        ApprovalInfoActivity approval = openApprovalMessage(AppRun.signIn("alice@example.com", "alice123"));
        assertEquals(approval.getString(R.string.approval_kind_copy), ((TextView) approval.findViewById(R.id.approval_title)).getText().toString());
        List<String> texts = approvalTexts(approval);
        assertEquals(approval.getString(R.string.copy_content), texts.get(1));
        assertEquals("spec.pdf", texts.get(2));
        assertEquals(approval.getString(R.string.approval_source_folder, "Engineering docs"), texts.get(3));
        assertEquals(approval.getString(R.string.approval_target_folder, "Bob files"), texts.get(4));
        assertTrue(texts.contains("For the partner meeting."));
        assertEquals(View.GONE, approval.findViewById(R.id.action_right_text).getVisibility());

        row((RecyclerView) approval.findViewById(R.id.approval_list), 2).performClick();
        // The preview itself is not started: the platform's PDF renderer cannot run here.
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PreviewBrowserActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(2001, ((FileItem) preview.getSerializableExtra("item")).id);
    }

    @Test
    public void approvalFilesLoadAgainAfterAFailedLoad() throws Exception {
        MainActivity main = AppRun.signIn("alice@example.com", "alice123");
        JsonObject stored = server.store.find("approvals", 1);
        // Taking the files out makes the first load return none; the same array is put back
        // afterwards.
        JsonArray files = (JsonArray) stored.remove("_files");
        CybezoRedirector.openApproval(main, 1);
        Activity approval = AppRun.next();
        AppRun.settle(500);
        assertFalse(approvalTexts(approval).contains("spec.pdf"));

        stored.add("_files", files);
        // Nothing is tapped, so the files showing up after this wait mean the page loads them
        // again by itself.
        AppRun.settle(1000);
        assertTrue(approvalTexts(approval).contains("spec.pdf"));
    }

    @Test
    @Config(qualifiers = "h1400dp")
    public void submitterAsksToCopyAnEncryptedFileThenSeesAndClosesTheApproval() throws Exception {
        // Marks file 1101 encrypted, so a copy of it waits for an approval instead of happening at
        // once.
        server.store.find("files", 1101).addProperty("is_encrypted", true);
        // A new root folder in user 2's personal space, the target of the copy.
        server.store.add("folders", JsonParser.parseString("{\"type\": \"folder\", \"name\": \"Archive\", \"parent_folder_id\": 0,"
                + " \"full_space\": {\"type\": \"personal_space\"}, \"_owner_id\": 2, \"modified_at\": 1700000000000}").getAsJsonObject());
        MainActivity main = AppRun.signIn("bob@example.com", "bob123");
        AppRun.settle(1000);
        for (String name : new String[]{"Personal files", "Bob files"}) {
            AppRun.tap(main, name);
            AppRun.settle(1000);
        }
        AppRun.row(main, "todo.txt").findViewById(R.id.item_more).performClick();
        AppRun.menu(main, "Copy");
        Activity target = AppRun.next();
        AppRun.settle(1000);
        // The picker's taps: first the Archive folder, then its Copy button.
        for (String name : new String[]{"Archive", "Copy"}) {
            AppRun.tap(target, name);
            AppRun.settle(1000);
        }
        // The file is encrypted: its copy waits for an approval.
        AppRun.confirm();
        AppRun.settle(1000);
        // The copy created approval 2, next after the seeded approval 1.
        CybezoRedirector.openApproval(main, 2);
        ApprovalInfoActivity approval = (ApprovalInfoActivity) AppRun.next();
        AppRun.settle(1000);
        assertEquals(approval.getString(R.string.approval_kind_copy), ((TextView) approval.findViewById(R.id.approval_title)).getText().toString());
        List<String> texts = approvalTexts(approval);
        // Passing texts.toString() as the message prints every row if the check fails.
        assertTrue(texts.toString(), texts.containsAll(List.of("todo.txt", approval.getString(R.string.approval_source_folder, "Bob files"),
                approval.getString(R.string.approval_target_folder, "Archive"), approval.getString(R.string.behavior_review_comment))));
        approval.findViewById(R.id.action_right_text).performClick();
        AppRun.menu(approval, approval.getString(R.string.close_behavior_review));
        AppRun.settle(1000);
        assertEquals("closed", state("approvals", 2));
        assertEquals(View.GONE, approval.findViewById(R.id.action_right_text).getVisibility());
    }
}
