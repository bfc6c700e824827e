/*
 * Drives the app through its screens under Robolectric and checks the outcome in the server's
 * store: where uploads, copies and moves land, what content they carry, and which offline copies
 * exist. Each test gets a server from startServer, signs in through signIn and walks screens with
 * open or AppRun.tap. It reads results back with fileOnServer, contentOnServer and foldersHolding.
 * The device picker and the camera are answered by feeding a result intent into the shadow of the
 * activity that started them. For that reason pickFile must run right after the step that started
 * the picker. In the same way, a picker screen's result is handed back by hand to the activity
 * that asked for it.
 */
package com.cybezo.transfers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.AppRun;
import com.cybezo.MainActivity;
import com.cybezo.decoder.Previewable;
import com.cybezo.decoder.pdf.VerticalPDFFragment;
import com.cybezo.folderselect.file.FileSelectActivity;
import com.cybezo.folderselect.file.SelectedFileListActivity;
import com.cybezo.model.coredata.NewOfflineItemService;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.transfer.NewOfflineItem;
import com.cybezo.preview.PreviewBrowserActivity;
import com.cybezo.preview.PreviewTest;
import com.cybezo.stub.StubServer;
import com.cybezo.zjut.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * Uploads, offline copies, the transfer list, copy and move, and the pickers, as their users
 * reach them from the main screen, against the server stand-in. A tall screen shows the whole
 * Files tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp", shadows = PreviewTest.PagelessPdfRenderer.class)
public class TransfersTest {
    /**
     * Set before each test; its store holds collections such as files, folders, blobs and users as
     * JSON objects that tests read and edit directly.
     */
    private StubServer server;
    /**
     * The main screen from the latest signIn; null until a test signs in, so every helper that
     * uses it needs signIn first.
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
     * Keeps the signed-in main screen in main and settles once so the first page is ready before a
     * test taps into it.
     */
    private void signIn(String account, String password) throws Exception {
        main = AppRun.signIn(account, password);
        AppRun.settle(1000);
    }

    /**
     * Taps each name in order on the same activity, settling after each tap, so a later name can
     * be found on the page the earlier tap opened. Names on a newly started activity need that
     * activity passed in instead.
     */
    private void open(Activity activity, String... names) throws Exception {
        for (String name : names) {
            AppRun.tap(activity, name);
            AppRun.settle(1000);
        }
    }

    /**
     * Alice's folder Projects on the Files tab.
     */
    private void openProjects() throws Exception {
        // The Projects folder is reached from the Files tab through Personal files; tests that use
        // it expect its rows photo.png and report.txt.
        signIn("alice@example.com", "alice123");
        open(main, "Personal files", "Projects");
    }

    /**
     * The device's picker, started by the activity, gives back a file of that name and content.
     */
    private static void pickFile(Activity activity, String name, String content) throws Exception {
        // The picker was started for a result; its request intent is kept so the result below is
        // matched to that request.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // Also takes the same start off the application's queue of started activities.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The file goes into the activity's cache directory; the paused-upload test deletes it
        // from there to make the upload fail.
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        // Answers with RESULT_OK and the file's URI as the result data, the way a picker returns
        // its choice.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Picks "Upload file" on the folder page's plus menu and the file on the device.
     */
    private void uploadFile(String name, String content) throws Exception {
        ((ViewGroup) AppRun.find(main.getWindow().getDecorView(), R.id.action_icons)).getChildAt(0).performClick();
        // The plus menu was opened by the first of the action icons on the line above; the entry
        // is then chosen by its label.
        AppRun.menu(main, "Upload file");
        // The menu entry starts an activity that in turn starts the device picker, so the picker
        // answer goes to that activity.
        pickFile(AppRun.next(), name, content);
    }

    /**
     * Lays the main screen out now, without running the work that waits on the main thread.
     */
    private void layOut() {
        // Measures and lays out the decor view at its current size with exact specs. New upload
        // rows then get view holders and can be tapped while their upload is still pending, before
        // any settle lets it finish.
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
    }

    /**
     * Linear scan by name that returns the first match. A null result is how the tests show that a
     * file never reached the server.
     */
    private JsonObject fileOnServer(String name) {
        for (JsonObject file : server.store.list("files")) {
            if (file.get("name").getAsString().equals(name)) {
                return file;
            }
        }
        return null;
    }

    private String contentOnServer(String name) {
        // A file's content is stored as Base64 in the blob with the file's id. For an unknown name
        // fileOnServer returns null and this line throws NullPointerException.
        JsonObject blob = server.store.find("blobs", fileOnServer(name).get("id").getAsLong());
        return new String(Base64.getDecoder().decode(blob.get("base64").getAsString()), StandardCharsets.UTF_8);
    }

    private static String uploadState(View row) {
        // The status text of an upload row, such as Paused or the failure-and-retry message.
        return ((TextView) row.findViewById(R.id.tv_state)).getText().toString();
    }

    @Test
    public void pickedFileAndTakenPhotoAreUploadedIntoTheFolderAndBecomeFileRows() throws Exception {
        openProjects();
        uploadFile("minutes.txt", "minutes of the meeting");
        AppRun.settle(1500);
        assertEquals("minutes of the meeting", contentOnServer("minutes.txt"));
        // Id 100 is the folder that other tests in this class fetch from the store as Projects.
        assertEquals(100, fileOnServer("minutes.txt").get("parent_folder_id").getAsLong());
        // A shown album_name tells that the row now draws as a file row.
        assertTrue(AppRun.row(main, "minutes.txt").findViewById(R.id.album_name).isShown());

        ((ViewGroup) AppRun.find(main.getWindow().getDecorView(), R.id.action_icons)).getChildAt(0).performClick();
        AppRun.menu(main, "Take photo");
        // The camera is started for a result with EXTRA_OUTPUT naming where the photo goes; the
        // test writes the bytes there itself.
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        try (OutputStream photo = main.getContentResolver().openOutputStream((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.write("a photo".getBytes(StandardCharsets.UTF_8));
        }
        // No data intent is returned, so the photo can only be read from the output URI the app
        // handed out.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        AppRun.settle(1500);
        // The app chooses the photo's name. It is therefore taken from the stored files, as the
        // last one whose name ends in .jpg.
        String photoName = null;
        for (JsonObject file : server.store.list("files")) {
            if (file.get("name").getAsString().endsWith(".jpg")) {
                photoName = file.get("name").getAsString();
            }
        }
        assertEquals("a photo", contentOnServer(photoName));
        assertTrue(AppRun.row(main, photoName).isShown());
    }

    @Test
    public void uploadRowsPauseResumeCancelAndRetryAFailure() throws Exception {
        openProjects();
        uploadFile("a.txt", "first");
        // Laid out before settling, so the tap on the state area lands while the upload is still
        // pending.
        layOut();
        AppRun.row(main, "a.txt").findViewById(R.id.fl_state).performClick();
        AppRun.settle(1000);
        assertEquals("Paused", uploadState(AppRun.row(main, "a.txt")));
        // Paused before sending, so nothing is stored yet.
        assertNull(fileOnServer("a.txt"));
        // A second tap on the same state area resumes the upload.
        AppRun.row(main, "a.txt").findViewById(R.id.fl_state).performClick();
        AppRun.settle(1500);
        assertEquals("first", contentOnServer("a.txt"));

        uploadFile("b.txt", "second");
        layOut();
        // iv_close cancels the upload. The row leaves the screen and nothing reaches the store.
        AppRun.row(main, "b.txt").findViewById(R.id.iv_close).performClick();
        AppRun.settle(1000);
        assertNull(AppRun.find(main.getWindow().getDecorView(), "b.txt"));
        assertNull(fileOnServer("b.txt"));

        // Taking the Projects folder out of the store makes the next upload fail with the
        // not-found reason. The object is kept so it can be put back for the retry.
        JsonObject projects = server.store.find("folders", 100);
        server.store.list("folders").remove(projects);
        uploadFile("c.txt", "third");
        AppRun.settle(1500);
        assertEquals(main.getString(R.string.upload_fail_and_retry, main.getString(R.string.upload_resource_not_found)), uploadState(AppRun.row(main, "c.txt")));
        server.store.list("folders").add(projects);
        // Tapping the failed row retries it, now that the folder exists again.
        AppRun.row(main, "c.txt").performClick();
        AppRun.settle(1500);
        assertEquals("third", contentOnServer("c.txt"));
        assertTrue(AppRun.row(main, "c.txt").findViewById(R.id.album_name).isShown());
    }

    @Test
    public void aPausedUploadWhoseFileIsGoneFailsAndLeavesLaterCallsTheirAnswers() throws Exception {
        openProjects();
        uploadFile("a.txt", "first");
        layOut();
        AppRun.row(main, "a.txt").findViewById(R.id.fl_state).performClick();
        AppRun.settle(1000);
        // Deletes the picked file from the cache while its upload is paused, so resuming cannot
        // read it.
        assertTrue(new File(main.getCacheDir(), "a.txt").delete());
        AppRun.row(main, "a.txt").findViewById(R.id.fl_state).performClick();
        AppRun.settle(1500);
        // The failure is shown with the update_avatar_fail text as its reason.
        assertEquals(main.getString(R.string.upload_fail_and_retry, main.getString(R.string.update_avatar_fail)), uploadState(AppRun.row(main, "a.txt")));
        // Opening Drafts afterwards shows that calls made after the failure still get their
        // answers.
        open(main, "Drafts");
        assertTrue(AppRun.row(main, "notes.txt").isShown());
    }

    @Test
    public void offlineCopyShowsItsBadgeAndOnTheOfflineScreenWhereItIsUpdatedAndRemoved() throws Exception {
        openProjects();
        // item_more opens the row's menu, where Keep offline is picked by label.
        AppRun.row(main, "photo.png").findViewById(R.id.item_more).performClick();
        AppRun.menu(main, "Keep offline");
        AppRun.settle(1500);
        assertEquals(View.VISIBLE, AppRun.row(main, "photo.png").findViewById(R.id.iv_download_tag).getVisibility());
        // Path of the first offline copy, kept so the end of the test can check that it is deleted
        // as well.
        String firstCopy = NewOfflineItemService.instance().queryByFileId(1002).fileSaveIn;

        // Two backs leave Projects and Personal files, which returns to the page where Offline
        // files is.
        main.onBackPressed();
        main.onBackPressed();
        open(main, "Offline files");
        // A new version key for file 1002 (photo.png) makes Update fetch a fresh copy. The stored
        // key and the file are checked afterwards.
        server.store.find("files", 1002).addProperty("file_version_key", "v1002-2");
        AppRun.tap(main, "Update");
        AppRun.settle(1500);
        NewOfflineItem offline = NewOfflineItemService.instance().queryByFileId(1002);
        assertEquals("v1002-2", offline.file_version_key);
        assertTrue(new File(offline.fileSaveIn).isFile());

        AppRun.tap(main, "Remove offline copy");
        AppRun.confirm();
        AppRun.settle(1000);
        assertNull(NewOfflineItemService.instance().queryByFileId(1002));
        // Both the updated copy and the first copy must be gone from disk.
        assertTrue(!new File(offline.fileSaveIn).exists() && !new File(firstCopy).exists());
        assertNull(AppRun.find(main.getWindow().getDecorView(), "photo.png"));
    }

    @Test
    public void transferListShowsTheFinishedUploadAndTheOfflineCopy() throws Exception {
        // A tab and characters that the PDF's font has no glyph for.
        server.store.find("blobs", 1001).addProperty("base64", Base64.getEncoder().encodeToString("pier\tberths\n\u7801\u5934\n".getBytes(StandardCharsets.UTF_8)));
        openProjects();
        uploadFile("minutes.txt", "minutes of the meeting");
        AppRun.settle(1500);
        // Each file is kept offline in turn, with its own settle, so the two downloads finish one
        // after the other.
        for (String name : new String[]{"photo.png", "report.txt"}) {
            AppRun.row(main, name).findViewById(R.id.item_more).performClick();
            AppRun.menu(main, "Keep offline");
            AppRun.settle(1500);
        }
        // A text is kept as the PDF the server makes of it.
        assertTrue(isPdf(NewOfflineItemService.instance().queryByFileId(1001).fileSaveIn));
        // Its preview shows that copy.
        AppRun.tap(main, "report.txt");
        // Tapping report.txt opened its preview; the helper checks it and closes it.
        assertKeptTextShown((PreviewBrowserActivity) AppRun.next());
        main.onBackPressed();
        main.onBackPressed();
        AppRun.tap(main, "Transfers");
        Activity transfers = AppRun.next();
        AppRun.settle(1000);
        // The rows' texts, joined by |, must begin with the Completed header and then the uploaded
        // file.
        assertTrue(AppRun.texts(transfers.findViewById(R.id.recycler_view)).startsWith("Completed|minutes.txt|"));
        AppRun.tap(transfers, "minutes.txt");
        AppRun.settle(1000);
        assertTrue(AppRun.next() instanceof PreviewBrowserActivity);

        open(transfers, "Offline downloads");
        // The Offline downloads tab lists the file kept offline.
        assertTrue(AppRun.texts(AppRun.find(transfers.getWindow().getDecorView(), R.id.recycler_view)).contains("photo.png|"));
        // With the server stopped too.
        transfers.finish();
        // With the server stopped, the preview can only come from the offline PDF copy.
        server.stop();
        open(main, "Offline files", "report.txt");
        assertKeptTextShown((PreviewBrowserActivity) AppRun.next());
    }

    @Test
    public void transferListMadeAnewShowsOnlyOneTabsPage() throws Exception {
        signIn("alice@example.com", "alice123");
        AppRun.tap(main, "Transfers");
        Activity transfers = AppRun.next();
        AppRun.settle(1000);
        open(transfers, "Offline downloads");
        // The activity is recreated while the second tab is chosen; restoring it must not leave
        // both tabs' pages showing.
        transfers = AppRun.recreate(transfers);
        AppRun.settle(1000);
        // Counts the visible fragments in the support manager; exactly one page may show.
        int shown = 0;
        for (Fragment page : ((FragmentActivity) transfers).getSupportFragmentManager().getFragments()) {
            if (page.isVisible()) shown++;
        }
        assertEquals(1, shown);
    }

    private static boolean isPdf(String path) throws Exception {
        // Reads the whole file and checks for the %PDF header. ISO-8859-1 maps each byte to one
        // char, so binary content cannot disturb the prefix check.
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF");
    }

    /**
     * The preview of the kept text shows its PDF copy in the PDF viewer; the preview is closed.
     */
    private static void assertKeptTextShown(PreviewBrowserActivity preview) throws Exception {
        // Two seconds for the preview to pick and load its viewer.
        AppRun.settle(2000);
        // The previewable shown on the page at the current position of the preview browser.
        Previewable viewer = preview.getPreviewFragment(preview.getCurrentItem()).getCurrentPreviewable();
        // The failure message is the viewer's string, so a failed check names what was shown
        // instead.
        assertTrue(String.valueOf(viewer), viewer instanceof VerticalPDFFragment);
        assertTrue(isPdf(viewer.getPreviewParams().getFilePath()));
        // Finished so that later steps start again from the main screen.
        preview.finish();
    }

    @Test
    public void copyAndMoveGoIntoTheChosenFolderButAFolderCannotMoveIntoItsOwnChild() throws Exception {
        openProjects();
        AppRun.row(main, "report.txt").findViewById(R.id.item_more).performClick();
        AppRun.menu(main, "Copy");
        Activity target = AppRun.next();
        AppRun.settle(1000);
        // In the target screen: Projects, then Drafts, then the Copy button.
        open(target, "Projects", "Drafts", "Copy");
        // report.txt now exists twice, in Projects (100) and in Drafts (101), in store order.
        assertEquals(Arrays.asList(100L, 101L), foldersHolding("report.txt"));

        AppRun.row(main, "photo.png").findViewById(R.id.item_more).performClick();
        AppRun.menu(main, "Move");
        target = AppRun.next();
        AppRun.settle(1000);
        open(target, "Projects", "Drafts", "Move");
        // A move leaves photo.png only in Drafts.
        assertEquals(Arrays.asList(101L), foldersHolding("photo.png"));

        // Back to Personal files, where Projects shows as a row.
        main.onBackPressed();
        AppRun.settle(500);
        AppRun.row(main, "Projects").findViewById(R.id.item_more).performClick();
        AppRun.menu(main, "Move");
        target = AppRun.next();
        AppRun.settle(1000);
        // Choosing Drafts, which lies inside Projects, as the target for Projects is refused.
        open(target, "Projects", "Drafts", "Move");
        assertEquals("A folder cannot be put into a folder inside it", ShadowToast.getTextOfLatestToast());
        // The folder's parent id stays 0.
        assertEquals(0, server.store.find("folders", 100).get("parent_folder_id").getAsLong());
    }

    /**
     * Parent folder ids of every stored file with that name, in store order. A copy therefore
     * shows up as a second entry.
     */
    private List<Long> foldersHolding(String name) {
        List<Long> folders = new ArrayList<>();
        for (JsonObject file : server.store.list("files")) {
            if (file.get("name").getAsString().equals(name)) {
                folders.add(file.get("parent_folder_id").getAsLong());
            }
        }
        return folders;
    }

    @Test
    public void bobSavesTheFileSharedWithHimIntoHisDepartmentsFolder() throws Exception {
        signIn("bob@example.com", "bob123");
        main.findViewById(R.id.tab_messages).performClick();
        AppRun.settle(1000);
        // The message row is found by its text.
        AppRun.tap(main, " shared a file with you");
        Activity share = AppRun.next();
        AppRun.settle(1000);
        ((EditText) share.findViewById(R.id.share_password_input)).setText("4321");
        open(share, "OK", "Save to my space");
        Activity target = AppRun.next();
        AppRun.settle(1000);
        open(target, "Engineering docs", "Copy");
        // The copy is taken as the last file in the store.
        JsonObject copy = server.store.list("files").get(server.store.list("files").size() - 1);
        assertEquals("report.txt", copy.get("name").getAsString());
        assertEquals(200, copy.get("parent_folder_id").getAsLong());
        // It is stored in folder 200 and owned by user id 2.
        assertEquals(2, copy.get("_owner_id").getAsLong());
    }

    /**
     * "Upload file" on the Files tab picks a file on the device, then the screen where it goes.
     */
    private Activity uploadFromFilesTab(String name, String content) throws Exception {
        // The tap starts an activity that starts the device picker. After the pick, the next
        // activity is the screen that chooses where the file goes.
        AppRun.tap(main, "Upload file");
        pickFile(AppRun.next(), name, content);
        Activity upload = AppRun.next();
        AppRun.settle(1000);
        return upload;
    }

    @Test
    public void folderPickerChoosesTheFolderThatAFileFromTheDeviceGoesInto() throws Exception {
        // An upload into Personal files stays there, paused.
        signIn("alice@example.com", "alice123");
        open(main, "Personal files");
        // An upload into Personal files is paused at once, so it stays a pending row there.
        uploadFile("draft.txt", "a draft");
        layOut();
        AppRun.row(main, "draft.txt").findViewById(R.id.fl_state).performClick();
        AppRun.settle(1000);
        // The paused row is kept so the test can cancel it at the end.
        View paused = AppRun.row(main, "draft.txt");
        main.onBackPressed();

        Activity upload = uploadFromFilesTab("minutes.txt", "minutes of the meeting");
        AppRun.tap(upload, "Choose another folder");
        Activity folders = AppRun.next();
        AppRun.settle(1000);
        // The title's menu of spaces, and Personal files there.
        AppRun.tap(folders, "Engineering");
        AppRun.settle(300);
        // The Personal files entry is found by text inside the fragment tagged dropdown_menu. Its
        // text view may not take clicks, so the loop climbs to the first clickable ancestor.
        View personal = AppRun.find(((FragmentActivity) folders).getSupportFragmentManager().findFragmentByTag("dropdown_menu").getView(), "Personal files");
        while (!personal.isClickable()) {
            personal = (View) personal.getParent();
        }
        personal.performClick();
        AppRun.settle(1000);
        // The paused draft does not show in the picker's listing.
        assertNull(AppRun.find(folders.getWindow().getDecorView(), "draft.txt"));
        open(folders, "Projects", "Choose this folder");
        // The folder picker's result is handed back to the upload screen by hand, matched to its
        // pending request.
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, shadowOf(folders).getResultCode(), shadowOf(folders).getResultIntent());
        open(upload, "Upload");
        // Two activities follow the Upload tap; the second is the folder page that must show the
        // new row.
        AppRun.next();
        Activity folder = AppRun.next();
        AppRun.settle(1500);
        assertEquals(100, fileOnServer("minutes.txt").get("parent_folder_id").getAsLong());
        assertTrue(AppRun.row(folder, "minutes.txt").isShown());
        // The paused upload goes, so that no later test sees it.
        paused.findViewById(R.id.iv_close).performClick();
        AppRun.settle(500);
    }

    @Test
    public void filePickerChoosesTheFileThatAFileFromTheDeviceBecomesTheNewVersionOf() throws Exception {
        signIn("alice@example.com", "alice123");
        Activity upload = uploadFromFilesTab("plan-v2.txt", "the second plan");
        // New-version mode is chosen, then the chooser for the cloud file that the upload
        // replaces.
        open(upload, "Upload as a new version", "Choose a file in the cloud");
        Activity files = AppRun.next();
        AppRun.settle(1000);
        open(files, "Engineering docs", "plan.txt");
        // The file picker's result is handed back to the upload screen by hand.
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        open(upload, "Update");
        AppRun.next();
        AppRun.settle(1500);
        // plan.txt now holds the picked file's content.
        assertEquals("the second plan", contentOnServer("plan.txt"));
    }

    @Test
    public void pickerOfAUserWithNoRootDepartmentOpensThePersonalSpace() throws Exception {
        signIn("alice@example.com", "alice123");
        // With an empty _department_ids, user 1 has no root department, so the picker must open
        // the personal space, where Projects is.
        server.store.find("users", 1).add("_department_ids", new JsonArray());
        FileSelectActivity files = (FileSelectActivity) AppRun.start(new Intent(main, FileSelectActivity.class));
        AppRun.settle(1000);
        // Projects is looked up as a row of the picker.
        AppRun.row(files, "Projects");
    }

    /**
     * No screen of the app opens the file picker for several files: the test asks for it.
     */
    @Test
    public void selectedFilesListDropsAFileFromThePickersSelection() throws Exception {
        signIn("alice@example.com", "alice123");
        // The allow_multiple extra lets the picker keep several selections.
        FileSelectActivity files = (FileSelectActivity) AppRun.start(new Intent(main, FileSelectActivity.class).putExtra("allow_multiple", true));
        AppRun.settle(1000);
        // After two files are selected, the count label opens the list of selected files.
        open(files, "Engineering docs", "plan.txt", "spec.pdf", "2 files selected");
        Activity selected = AppRun.next();
        AppRun.settle(1000);
        // plan.txt is dropped from the selection before Save.
        AppRun.row(selected, "plan.txt").findViewById(R.id.delete_button).performClick();
        AppRun.tap(selected, "Save");
        assertTrue(selected instanceof SelectedFileListActivity);
        // The selected list's result is handed back to the picker by hand.
        shadowOf(files).receiveResult(shadowOf(files).getNextStartedActivityForResult().intent, shadowOf(selected).getResultCode(), shadowOf(selected).getResultIntent());
        AppRun.tap(files, "Done1");
        // The picker's result extras hold only spec.pdf.
        List<?> chosen = FileSelectActivity.getSelectedItems(shadowOf(files).getResultIntent().getExtras());
        assertEquals(1, chosen.size());
        assertEquals("spec.pdf", ((BaseItem) chosen.get(0)).name);
    }
}
