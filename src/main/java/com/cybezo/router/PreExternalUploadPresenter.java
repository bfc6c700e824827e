/*
 * Turns files shared in from another app into local files for upload. handleIntent collects the
 * stream Uris of a single or multiple share and returns false when there are none. Otherwise it
 * tells the callback the check started and copies each stream on TaskBuilder's background task
 * through toLocalFile. The list of files, or the error, is posted to the UI thread for the
 * callback. Between files the copy reads the callback's cancel flag, which the cancel of the wait
 * dialog sets.
 */
package com.cybezo.router;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.model.UploadFileBeen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import lanronia.execute.TaskBuilder;
import lanronia.execute.process.BaseProcessable;
import lanronia.execute.process.ProcessParam;

/**
 * Files another app shares to this one (ACTION_SEND, ACTION_SEND_MULTIPLE): each shared stream
 * is copied to a file of the app's own, off the main thread, and the files go to the callback,
 * which hands them to the upload.
 */
public class PreExternalUploadPresenter extends BaseEventPresenter {

    public PreExternalUploadPresenter(BasePageInterface pageInterface) {
        super(pageInterface);
    }

    /**
     * False when the intent shares no files; true when it does and the check has started.
     */
    public boolean handleIntent(Intent intent, final CheckExternalUploadCallback callback) {
        // Final so the background task can read it.
        final ArrayList<Uri> streams = new ArrayList<>();
        // A single share carries one Uri in EXTRA_STREAM.
        if (Intent.ACTION_SEND.equals(intent.getAction()) && intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
            streams.add((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()) && intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM) != null) {
            // A multiple share carries a list, e.g. three Uris give three files to copy.
            ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            streams.addAll(uris);
        }
        // Other actions, or a share without streams, return false before the callback is called at
        // all.
        if (streams.isEmpty()) {
            return false;
        }
        // Called before the copy starts, so the callback knows the check is running before
        // handleIntent returns.
        callback.onCheckStarted();
        // The background copy is given the application context rather than the page.
        final Context context = getContext().getApplicationContext();
        TaskBuilder.getInstance().execute(new BaseProcessable<ArrayList<UploadFileBeen>>() {
            @Override
            protected ArrayList<UploadFileBeen> processInBackground(ProcessParam param) throws IOException {
                ArrayList<UploadFileBeen> files = new ArrayList<>();
                for (Uri uri : streams) {
                    // Checked only between files, so a file already being copied finishes first.
                    // The files copied so far still go to onProcessed, and onFilesChecked ignores
                    // them once cancelled.
                    if (callback.isCancelled()) {
                        break;
                    }
                    // An IOException on any file leaves the loop by throwing, so the list is never
                    // returned.
                    files.add(new UploadFileBeen(toLocalFile(context, uri).getPath()));
                }
                return files;
            }

            @Override
            protected void onProcessed(ProcessParam param, final ArrayList<UploadFileBeen> files) {
                // Hands the result to the callback on the UI thread, where it dismisses the dialog
                // and finishes the activity.
                pageInterface.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFilesChecked(files);
                    }
                });
            }

            @Override
            protected void onError(final Exception e) {
                // Errors take the same way to the UI thread.
                pageInterface.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCheckFailed(e);
                    }
                });
            }
        });
        return true;
    }

    /**
     * A file Uri is the file itself; content is copied under the app's cache, by its shown name.
     */
    static File toLocalFile(Context context, Uri uri) throws IOException {
        // A file Uri is used in place, with no copy.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        // The last path segment is the fallback name; a display name from the provider replaces
        // it.
        String name = uri.getLastPathSegment();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        File directory = new File(context.getCacheDir(), "external_upload");
        directory.mkdirs();
        // Only the last part of the name is kept, so "a/b/c.txt" is written as c.txt inside
        // external_upload.
        File file = new File(directory, new File(name).getName());
        InputStream in = context.getContentResolver().openInputStream(uri);
        // The resolver can give null here, which is turned into an IOException.
        if (in == null) {
            throw new IOException("No content at " + uri);
        }
        // The output is closed by try-with-resources, and the finally closes the input even when a
        // write fails.
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return file;
    }
}
