/*
 * Drives the preview screen end to end against a StubServer: each test signs in, taps through the
 * Files tab to a file, and checks what PreviewBrowserActivity shows or does with it. Setup starts
 * the server and clears the recorded print jobs before signing in, and teardown stops the server.
 * Each test therefore begins with the server's seeded store, plus whatever rows it adds itself
 * through addToDrafts or direct store edits. Most checks compare the bytes a viewer wrote to disk
 * with the base64 blob the store keeps under the same file id. Two shadows feed the rest: a
 * PdfRenderer with no pages, and a PrintManager that records job names in one static list.
 */
package com.cybezo.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfRenderer;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.AppRun;
import com.cybezo.MainActivity;
import com.cybezo.decoder.Previewable;
import com.cybezo.decoder.imageContainer.ImageDecoderFragment;
import com.cybezo.decoder.pdf.VerticalPDFFragment;
import com.cybezo.decoder.webcontainer.WebPreviewFragment;
import com.cybezo.io.preview.PreviewUtils;
import com.cybezo.model.coredata.NewOfflineItemService;
import com.cybezo.model.transfer.NewOfflineItem;
import com.cybezo.preview.exportfile.FileDownloadActivity;
import com.cybezo.preview.zip.UnzipActivity;
import com.cybezo.stub.StubServer;
import com.cybezo.zjut.R;
import com.google.gson.JsonObject;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * The preview screen as Alice opens it from her folders: each page loaded by the handler of its
 * file's kind, its errors, its "more" menu, and zip archives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PreviewTest.PagelessPdfRenderer.class, PreviewTest.RecordingPrintManager.class})
public class PreviewTest {
    // Tests edit this server's store directly (its files, blobs and folders lists), and the app
    // sees the change on its next request, not before.
    private StubServer server;
    private MainActivity main;

    /**
     * The platform's PDF renderer cannot run under Robolectric: here a PDF has no pages to draw.
     */
    @Implements(PdfRenderer.class)
    public static class PagelessPdfRenderer {
        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) {
        }

        @Implementation
        protected int getPageCount() {
            return 0;
        }

        @Implementation
        protected void close() {
        }
    }

    /**
     * The printer is a device: the jobs handed to Android's print service are kept by name.
     */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * Static, so every shadow instance and the test read the same list; it outlives a single
         * test, which is why signIn clears it.
         */
        static final List<String> jobs = new ArrayList<>();

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            jobs.add(printJobName);
            return null;
        }
    }

    @Before
    public void signIn() throws Exception {
        server = AppRun.startServer();
        // Cleared before signing in, so jobs from an earlier test in the same run cannot count
        // toward the print test's size check.
        RecordingPrintManager.jobs.clear();
        main = AppRun.signIn("alice@example.com", "alice123");
        // Lets the first folder listing arrive, so the first tapped name can be found.
        AppRun.settle(1000);
    }

    @After
    public void stopServer() throws Exception {
        AppRun.stop(server);
    }

    /**
     * Taps through the names on the Files tab; the last one is a file, whose preview opens.
     */
    private PreviewBrowserActivity open(String... names) throws Exception {
        // Every name but the last is a folder, and each tap is followed by a settle so the next
        // listing has loaded before the next name is looked for. With a single name, as in
        // open("report.txt"), the loop does nothing and the tap acts on whatever folder main is
        // showing at that moment.
        for (int i = 0; i < names.length - 1; i++) {
            AppRun.tap(main, names[i]);
            AppRun.settle(1000);
        }
        AppRun.tap(main, names[names.length - 1]);
        // The activity the tap started; the cast fails if the last name opened something other
        // than a preview.
        PreviewBrowserActivity preview = (PreviewBrowserActivity) AppRun.next();
        AppRun.settle(2000);
        return preview;
    }

    private static Previewable viewer(PreviewBrowserActivity preview) {
        // The viewer of the current page, fetched fresh on each call, because the page can replace
        // it, for instance after "Switch preview mode".
        return preview.getPreviewFragment(preview.getCurrentItem()).getCurrentPreviewable();
    }

    private static byte[] read(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    private byte[] bytesOf(long fileId) {
        // Blobs are keyed by their file's id and hold the content as base64, so decoding gives
        // exactly the bytes the server serves for that file.
        return Base64.getDecoder().decode(server.store.find("blobs", fileId).get("base64").getAsString());
    }

    /**
     * A file of Alice's in her folder Drafts, with these bytes.
     */
    private void addToDrafts(String name, String previewCategory, byte[] bytes) {
        // Copies the seeded file row 1004 so the new row keeps its folder and owner; removing the
        // id lets store.add give it a new one, which the blob reads back after add, so add must
        // set the id on this same object.
        JsonObject file = server.store.find("files", 1004).deepCopy();
        file.remove("id");
        file.addProperty("name", name);
        // Download addresses carry this key, so "Minutes" gives version_key=v-Minutes, as the web
        // page test checks.
        file.addProperty("file_version_key", "v-" + name);
        file.addProperty("preview_category", previewCategory);
        server.store.add("files", file);
        JsonObject blob = new JsonObject();
        blob.addProperty("id", file.get("id").getAsLong());
        // A blob row needs only the file's id and its content in base64, the same shape bytesOf
        // decodes.
        blob.addProperty("base64", Base64.getEncoder().encodeToString(bytes));
        server.store.list("blobs").add(blob);
    }

    @Test
    public void picturePageShowsThePictureItsThumbnailsAndBarsThatATapHides() throws Exception {
        PreviewBrowserActivity preview = open("Personal files", "Projects", "photo.png");
        ImageDecoderFragment viewer = (ImageDecoderFragment) viewer(preview);
        // The viewer's file path is the downloaded copy, so equal bytes show the picture was
        // fetched whole from file 1002.
        assertArrayEquals(bytesOf(1002), read(viewer.getPreviewParams().getFilePath()));
        ImageView image = (ImageView) viewer.getView();
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 0);
        assertEquals(1, ((RecyclerView) preview.findViewById(R.id.preview_thumbs)).getAdapter().getItemCount());
        assertEquals("photo.png", ((TextView) preview.findViewById(R.id.preview_title)).getText().toString());
        // AppRun.texts joins the bar's labels, each followed by "|", so three buttons give
        // "Comment|Share|More|".
        assertEquals("Comment|Share|More|", AppRun.texts(preview.findViewById(R.id.preview_bottom_bar)));

        // A down and an up 50 ms apart at the same point make one tap; idling the main looper for
        // a second lets the tap's handling finish before the bars' visibility is read.
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, preview.findViewById(R.id.preview_toolbar).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.preview_bottom_area).getVisibility());
    }

    @Test
    public void textAndOnlineDocumentPagesShowTheirServerAddressInAWebPage() throws Exception {
        // This file's blob is never downloaded here; only the address the web page loads is
        // compared.
        addToDrafts("Minutes", "yiqixie", new byte[0]);
        PreviewBrowserActivity preview = open("Personal files", "Projects", "report.txt");
        WebView page = (WebView) ((Fragment) viewer(preview)).getView();
        // The address is the server URL, then files/<id>/download?version_key=<key>; report.txt is
        // file 1001, whose key is v1001-1.
        assertEquals(server.url() + "files/1001/download?version_key=v1001-1", shadowOf(page).getLastLoadedUrl());
        preview.finish();

        preview = open("Drafts", "Minutes");
        page = (WebView) ((Fragment) viewer(preview)).getView();
        // The id comes from the current item, because the store picked it when addToDrafts ran.
        assertEquals(server.url() + "files/" + preview.getCurrentItem().id + "/download?version_key=v-Minutes", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void errorPagesDropADeletedFileAndOfferTheOriginalOfAnUnpreviewableOne() throws Exception {
        addToDrafts("data.bin", "other", new byte[]{1, 2, 3});
        AppRun.tap(main, "Personal files");
        AppRun.settle(1000);
        AppRun.tap(main, "Projects");
        AppRun.settle(1000);
        // Removed after Projects was listed, so report.txt still shows in the list while the
        // server no longer has file 1001.
        server.store.list("files").remove(server.store.find("files", 1001));
        PreviewBrowserActivity preview = open("report.txt");
        assertEquals("No such item", ((TextView) preview.findViewById(R.id.preview_errorText)).getText().toString());
        // dialogText gives the message, then each button label, each followed by "|".
        assertEquals(main.getString(R.string.error_has_deleted_or_permission_denied) + "|OK|", AppRun.dialogText());
        assertFalse(preview.isFinishing());
        // Only confirming OK finishes the preview; until then it stays open behind the dialog.
        AppRun.confirm();
        assertTrue(preview.isFinishing());

        // A file of preview category "other" ends on the "Preview failed" page, which offers the
        // original for download.
        preview = open("Drafts", "data.bin");
        assertEquals("Preview failed", ((TextView) preview.findViewById(R.id.preview_errorText)).getText().toString());
        AppRun.tap(preview, "Download original");
        assertTrue(AppRun.next() instanceof FileDownloadActivity);
    }

    @Test
    public void printIsRefusedWithoutRoomOnThePhoneAndSendsThePictureToThePrinterWithIt() throws Exception {
        PreviewBrowserActivity preview = open("Personal files", "Projects", "photo.png");
        AppRun.tap(preview, "More");
        AppRun.menu(preview, "Print");
        // Before any StatFs numbers are registered, the storage check finds too little room, so a
        // dialog opens and nothing reaches the print service.
        assertTrue(AppRun.dialogText().startsWith(main.getString(R.string.phone_storage_not_enough)));
        assertTrue(RecordingPrintManager.jobs.isEmpty());

        // Registers 1000 total, free and available blocks for external storage, enough for the
        // same check to pass the second time.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        AppRun.tap(preview, "More");
        AppRun.menu(preview, "Print");
        assertEquals(1, RecordingPrintManager.jobs.size());
        // The printed copy is written under the cache's print folder and named by the file's
        // version key, v1002-1.
        assertArrayEquals(bytesOf(1002), read(preview.getCacheDir() + "/print/v1002-1"));
    }

    @Test
    public void longPressOnThePictureSavesItToThePhotoAlbum() throws Exception {
        PreviewBrowserActivity preview = open("Personal files", "Projects", "photo.png");
        long now = SystemClock.uptimeMillis();
        ((Fragment) viewer(preview)).getView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppRun.menu(preview, "Save picture");
        AppRun.settle(1000);
        File album = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The album is expected to hold just the saved picture, so its first entry is taken.
        assertArrayEquals(bytesOf(1002), read(album.listFiles()[0].getPath()));
        assertEquals("Saved to the photo album|", AppRun.dialogText());
    }

    @Test
    public void switchPreviewModeTurnsTheWebPageOfADocumentIntoItsOwnViewer() throws Exception {
        PreviewBrowserActivity preview = open("Engineering", "Engineering docs", "spec.pdf");
        assertTrue(viewer(preview) instanceof WebPreviewFragment);
        AppRun.tap(preview, "More");
        AppRun.menu(preview, "Switch preview mode");
        AppRun.settle(2000);
        assertTrue(viewer(preview) instanceof VerticalPDFFragment);
        assertArrayEquals(bytesOf(2001), read(viewer(preview).getPreviewParams().getFilePath()));
    }

    @Test
    public void updateBringsTheOfflineCopyToTheNewVersionOnTheServer() throws Exception {
        PreviewBrowserActivity preview = open("Personal files", "Projects", "photo.png");
        AppRun.tap(preview, "More");
        AppRun.menu(preview, "Keep offline");
        AppRun.settle(1500);
        assertEquals("Available offline", ShadowToast.getTextOfLatestToast());
        AppRun.tap(preview, "More");
        AppRun.menu(preview, "Update");
        AppRun.settle(1000);
        // The key on the server still equals the offline copy's, so nothing is fetched.
        assertEquals("Already the latest version|", AppRun.dialogText());

        // Arrays.copyOf pads the extra 8 bytes with zeros, so the newer content is 8 bytes longer;
        // bumping the key to v1002-2 makes the update download it.
        byte[] newer = Arrays.copyOf(bytesOf(1002), bytesOf(1002).length + 8);
        server.store.find("files", 1002).addProperty("file_version_key", "v1002-2");
        server.store.find("blobs", 1002).addProperty("base64", Base64.getEncoder().encodeToString(newer));
        AppRun.tap(preview, "More");
        AppRun.menu(preview, "Update");
        AppRun.settle(2000);
        NewOfflineItem offline = NewOfflineItemService.instance().queryByFileId(1002);
        assertEquals("v1002-2", offline.file_version_key);
        assertArrayEquals(newer, read(offline.fileSaveIn));
        // An empty string means no dialog was shown this time.
        assertEquals("", AppRun.dialogText());

        // Without the file on the server and in the preview cache, the offline copy shows it.
        preview.finish();
        // With the blob gone and the preview cache emptied, the offline copy is the only place
        // left that holds the picture.
        server.store.list("blobs").remove(server.store.find("blobs", 1002));
        for (File cached : new File(PreviewUtils.previewCacheDir).listFiles()) {
            cached.delete();
        }
        // One name taps inside main's current folder, Projects, which main still shows once the
        // preview has finished.
        preview = open("photo.png");
        assertArrayEquals(newer, read(viewer(preview).getPreviewParams().getFilePath()));
    }

    @Test
    public void zipEntriesBrowseAndUnzipAllGoesIntoTheChosenFolder() throws Exception {
        PreviewBrowserActivity preview = open("Personal files", "archive.zip");
        int[] firstRow = new int[2];
        AppRun.row(preview, "docs").getLocationInWindow(firstRow);
        // The first row's top equals the toolbar's bottom, so the list starts directly under the
        // toolbar.
        assertEquals(preview.findViewById(R.id.preview_toolbar).getBottom(), firstRow[1]);
        // and ends above the bottom bar.
        View list = ((Fragment) viewer(preview)).getView();
        int[] listTop = new int[2];
        list.getLocationInWindow(listTop);
        assertEquals(preview.findViewById(R.id.preview_bottom_area).getTop(), listTop[1] + list.getHeight());
        AppRun.tap(preview, "docs");
        Activity docs = AppRun.next();
        AppRun.settle(1000);
        AppRun.tap(docs, "readme.txt");
        assertEquals("Not supported yet", ShadowToast.getTextOfLatestToast());
        docs.finish();

        AppRun.tap(preview, "Unzip all");
        UnzipActivity unzip = (UnzipActivity) AppRun.next();
        AppRun.settle(1000);
        AppRun.tap(unzip, "Projects");
        AppRun.settle(1000);
        AppRun.tap(unzip, "Unzip");
        // The unzip polls the stand-in; its success message closes the screen when it goes.
        for (int i = 0; i < 100 && !unzip.isFinishing(); i++) {
            AppRun.settle(100);
        }
        assertTrue(unzip.isFinishing());
        List<String> unpacked = new ArrayList<>();
        for (JsonObject item : server.store.list("folders")) {
            if (item.get("parent_folder_id").getAsLong() == 100) {
                unpacked.add(item.get("name").getAsString());
            }
        }
        for (JsonObject item : server.store.list("files")) {
            // Files created by the unzip get ids above 3000, so this leaves the seeded files under
            // folder 100 out.
            if (item.get("parent_folder_id").getAsLong() == 100 && item.get("id").getAsLong() > 3000) {
                unpacked.add(item.get("name").getAsString());
                assertNotNull(item.get("file_version_key"));
            }
        }
        // Store order puts folders first, so Drafts, already seeded under 100, comes before the
        // unpacked folder docs and the file hello.txt.
        assertEquals(Arrays.asList("Drafts", "docs", "hello.txt"), unpacked);
    }

    @Test
    public void zipFolderWhoseListingFailsDoesNotCrashTheApp() throws Exception {
        List<Throwable> unhandled = new ArrayList<>();
        // Errors RxJava cannot deliver go to this list instead of the default handler, which would
        // throw them on the thread; the finally block restores the default for other tests.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        try {
            PreviewBrowserActivity preview = open("Personal files", "archive.zip");
            // The archive's content goes from the server after its top level was listed.
            server.store.list("blobs").remove(server.store.find("blobs", 1003));
            AppRun.tap(preview, "docs");
            AppRun.next();
            AppRun.settle(1000);
            // An empty list shows the failure was handled by the app rather than reaching RxJava's
            // global handler.
            assertEquals(new ArrayList<Throwable>(), unhandled);
        } finally {
            RxJavaPlugins.setErrorHandler(null);
        }
    }
}
