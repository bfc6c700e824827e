/*
 * Downloads one file's content from the server into the app's external download folder, or into
 * the internal files folder when that is unavailable, and shows its progress and outcome. onCreate
 * builds the address from the server setting, the file's id and its version key, then starts the
 * download through a manager built with this activity's single-thread executor and a
 * NoCacheHandler. Progress, completion and failure from the listener all reach the views on the
 * main thread through runOnUiThread. onDestroy cancels the download and shuts the executor down.
 */
package com.cybezo.preview.exportfile;

import android.os.Bundle;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravilia.transfermanager.download.DownloadConfig;
import com.bravilia.transfermanager.download.DownloadManager;
import com.bravilia.transfermanager.download.cache.NoCacheHandler;
import com.bravilia.transfermanager.monitor.MonitorListener;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.io.offline.CybezoOfflineConnection;
import com.cybezo.model.item.FileItem;
import com.cybezo.net.serverconfig.ServiceConfig;
import com.cybezo.zjut.R;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads a file's original ("ItemInfo") into the app's download folder, showing how far it
 * is; with "saveToPhoto" the downloaded picture then goes into the photo album.
 */
public class FileDownloadActivity extends BaseActivity {
    public static final String EXTRA_ITEM = "ItemInfo";
    public static final String EXTRA_SAVE_TO_PHOTO = "saveToPhoto";

    /**
     * One worker thread, given to the manager as its executor and living only as long as this
     * activity; it is shut down in onDestroy.
     */
    private final ExecutorService downloadExecutor = Executors.newSingleThreadExecutor();
    private final DownloadManager downloadManager = new DownloadManager.Builder()
            .connectionFactory(new CybezoOfflineConnection.Factory())
            .executor(downloadExecutor)
            .cacheHandler(new NoCacheHandler())
            .build();
    /**
     * Returned by download() and kept so that onDestroy can cancel this download.
     */
    private String downloadId;
    private ProgressBar progressBar;
    private TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_download);
        final FileItem item = (FileItem) getIntent().getSerializableExtra(EXTRA_ITEM);
        final boolean saveToPhoto = getIntent().getBooleanExtra(EXTRA_SAVE_TO_PHOTO, false);
        ((TextView) findViewById(R.id.download_file_name)).setText(item.name);
        progressBar = (ProgressBar) findViewById(R.id.download_progress);
        statusView = (TextView) findViewById(R.id.download_status);
        statusView.setText(R.string.downloading);
        // getExternalFilesDir returns null when shared storage is not available, so the target
        // path falls back to the internal files folder.
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        String url = ServiceConfig.getServerUrl() + "files/" + item.id + "/download?version_key=" + item.getFile_version_key();
        downloadId = downloadManager.download(url, (dir != null ? dir : getFilesDir()).getPath(), item.name, new DownloadConfig.Builder().build(), new MonitorListener() {
            @Override
            public void onProgress(String id, final long current, final long total) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Percent of bytes received, for example 512 of 2048 gives 51200 / 2048 =
                        // 25; when total is not positive the bar stays at 0 rather than dividing
                        // by zero.
                        progressBar.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
                    }
                });
            }

            @Override
            public void onCompleted(String id, final String path) {
                String message;
                try {
                    // With saveToPhoto the downloaded path is handed to saveToAlbum under the
                    // file's name; any exception in this block turns the message into the album
                    // failure text, while the bar is still set to 100.
                    if (saveToPhoto) {
                        SystemHelper.saveToAlbum(path, item.name);
                        message = getString(R.string.image_save_to_photo_album_success);
                    } else {
                        message = getString(R.string.download_finished, path);
                    }
                } catch (Exception e) {
                    message = getString(R.string.image_save_to_photo_album_fail);
                }
                showStatus(message, 100);
            }

            @Override
            public void onFailed(String id, Exception e) {
                // A failure keeps the bar at whatever percentage it had reached and only replaces
                // the status text.
                showStatus(getString(R.string.download_failed), progressBar.getProgress());
            }
        });
    }

    /**
     * Sets the bar and the status together on the main thread, so both listener callbacks can call
     * it whatever thread they run on.
     */
    private void showStatus(final String message, final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
                statusView.setText(message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by the stored id ends the transfer if it is still going once the screen is
        // gone; shutdown then lets the executor's thread finish.
        downloadManager.cancel(downloadId);
        downloadExecutor.shutdown();
    }
}
