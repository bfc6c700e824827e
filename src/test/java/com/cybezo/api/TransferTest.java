/*
 * Runs upload, download and zip-listing round trips through the API request builders and the
 * transfer managers against a local stub server, started anew for each test and signed in before
 * it. Transfers finish on single-thread executors, so the test thread never sees them directly.
 * The shared listener pushes each completion result, or a "failed: " text, into a one-slot queue,
 * and next() blocks until that value arrives. Each transfer must therefore be awaited with next()
 * before another is started. download() asks for a file's preview representation and then
 * downloads its address into the cache directory, which ties every upload check to a second server
 * route.
 */
package com.cybezo.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravilia.transfermanager.download.DownloadConfig;
import com.bravilia.transfermanager.download.DownloadManager;
import com.bravilia.transfermanager.download.IDownloadConnection;
import com.bravilia.transfermanager.download.cache.NoCacheHandler;
import com.bravilia.transfermanager.monitor.MonitorListener;
import com.bravilia.transfermanager.upload.UploadConfig;
import com.bravilia.transfermanager.upload.UploadManager;
import com.cybezo.AppRun;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.json.JSON;
import com.cybezo.model.preview.Representation;
import com.cybezo.net.CybezoOkHttpClient;
import com.cybezo.net.NetworkManager;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Uploads, downloads and zip listings, as Alice, through the app's Api classes and the transfer
 * engine against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    private StubServer server;
    /**
     * Capacity one: ArrayBlockingQueue.add throws IllegalStateException when the queue is full, so
     * a second result that arrives before next() has taken the first fails inside the listener
     * instead of queueing.
     */
    private final BlockingQueue<String> results = new ArrayBlockingQueue<>(1);
    /**
     * One listener serves every upload and download. Progress is ignored. For uploads the
     * completion string is parsed as a FileItem, and for downloads it is read as a local file
     * path. A failure becomes a "failed: "-prefixed string, which next() rejects.
     */
    private final MonitorListener listener = new MonitorListener() {
        @Override
        public void onProgress(String id, long current, long total) {
        }

        @Override
        public void onCompleted(String id, String result) {
            results.add(result);
        }

        @Override
        public void onFailed(String id, Exception e) {
            results.add("failed: " + e);
        }
    };

    @Before
    public void signIn() throws Exception {
        server = AppRun.startServer();
        // The login token is set on NetworkManager before any test body runs, and the
        // getUploadUrl, previewRepresentation and zip-listing requests are all made after this.
        NetworkManager.setToken(NetEngine.request(SsoApi.login("alice@example.com", "alice123")).execute().token);
    }

    @After
    public void stopServer() throws Exception {
        AppRun.stop(server);
    }

    /**
     * A new file goes up in one request, a new version of it in chunks; each time the download of
     * the file's preview brings back the bytes that went up.
     * The version takes two chunks, the second carrying the first one's Up-Token.
     */
    @Test
    public void uploadedBytesComeBackOnDownload() throws Exception {
        // One no-op object is passed as all three of the builder's callback slots.
        Confirmers confirmers = new Confirmers();
        UploadManager uploads = new UploadManager.Builder().executor(Executors.newSingleThreadExecutor())
                .confirmStatusCallback(confirmers).chunksBlockConfirmer(confirmers).chunkUploadConfirmer(confirmers).build();
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.txt");
        Files.write(local.toPath(), "first draft".getBytes(StandardCharsets.UTF_8));
        UploadConfig config = new UploadConfig.Builder().fileBody(local.getPath()).build();
        config.setMonitorListener(listener);

        // The new-file request passes -1 where the version request below passes the existing
        // file's id. Both target parent folder 100 and the name plan.txt.
        DataTypes.UploadUrlResponse address = NetEngine.request(FileFolderApi.getUploadUrl(100, -1, "plan.txt")).execute();
        uploads.upload(address.upload_url, address.upload_token, config);
        // The completion string of an upload is the server's JSON for the stored file. Its name
        // and parent are checked against the request before the bytes are compared.
        FileItem uploaded = JSON.parseObject(next(), FileItem.class);
        assertEquals("plan.txt", uploaded.name);
        assertEquals(100, uploaded.parent_folder_id);
        assertArrayEquals(Files.readAllBytes(local.toPath()), download(uploaded));

        // CHUNK_SIZE + 1000 bytes cannot fit one chunk: the upload needs one full chunk and a
        // 1000-byte remainder, giving the two chunks the method comment describes. Seed 7 makes
        // the bytes the same on every run.
        byte[] longer = new byte[UploadManager.CHUNK_SIZE + 1000];
        new Random(7).nextBytes(longer);
        Files.write(local.toPath(), longer);
        address = NetEngine.request(FileFolderApi.getUploadUrl(100, uploaded.id, "plan.txt")).execute();
        // The chunked path starts at chunk index 0 and reports its result through the same config
        // listener as the single-request upload.
        uploads.uploadChunks(address.upload_url, address.upload_token, 0, config);
        FileItem version = JSON.parseObject(next(), FileItem.class);
        // A new version keeps the file's id but must carry a different file_version_key.
        assertEquals(uploaded.id, version.id);
        assertTrue(!version.file_version_key.equals(uploaded.file_version_key));
        assertArrayEquals(Files.readAllBytes(local.toPath()), download(version));
    }

    /**
     * Fetches the file's preview representation, checks that it reports "generated" so that its
     * download_url is usable, downloads that address with a fresh DownloadManager, and returns the
     * bytes of the file whose path the listener reports.
     */
    private byte[] download(FileItem file) throws Exception {
        // A text's web page preview is its own bytes (its category's kind is a PDF of its lines).
        Representation representation = NetEngine.request(FileFolderApi.previewRepresentation(file.id, -1, file.id, -1, "wopi")).execute();
        assertEquals("generated", representation.status);
        // Each download connection runs its request on the app's shared OkHttp client and keeps
        // the Call so that cancel() can abort that same request. A NoCacheHandler means every call
        // really reaches the server.
        DownloadManager downloads = new DownloadManager.Builder().connectionFactory(new IDownloadConnection.Factory() {
            @Override
            public IDownloadConnection create() {
                return new IDownloadConnection() {
                    private Call call;

                    @Override
                    public Response execute(Request request) throws java.io.IOException {
                        call = CybezoOkHttpClient.getClient().newCall(request);
                        return call.execute();
                    }

                    @Override
                    public void cancel() {
                        call.cancel();
                    }
                };
            }
        }).executor(Executors.newSingleThreadExecutor()).cacheHandler(new NoCacheHandler()).build();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // The result the listener reports for this download is the local path that the next line
        // reads back.
        downloads.download(representation.download_url, dir.getPath(), file.file_version_key, new DownloadConfig.Builder().build(), listener);
        return Files.readAllBytes(new File(next()).toPath());
    }

    /**
     * The result of the transfer that ends next.
     */
    private String next() throws InterruptedException {
        // Waits at most 10 seconds. poll returns null on timeout, and the assertion message then
        // shows "null"; a failure shows the exception text that the listener added.
        String result = results.poll(10, TimeUnit.SECONDS);
        assertTrue(String.valueOf(result), result != null && !result.startsWith("failed: "));
        return result;
    }

    /**
     * Like the app's upload queue, hears the chunk exchanges and does nothing with them.
     */
    private static class Confirmers implements UploadManager.ConfirmStatusCallback, UploadManager.ChunksBlockConfirmer, UploadManager.ChunkUploadConfirmer {
        public void onTokenExpired(String url, Throwable e) {
        }

        public void onConfirmFailed(Response confirmResponse) {
        }

        public void onBlockExpired(String url, Throwable e) {
        }

        public void onBlockConfirmed(Response response) {
        }

        public void onChunkExpired(String uploadToken, String upToken, int blockIndex, int chunkIndex, Throwable e) {
        }

        public void onChunkConfirmed(Response response, int chunkIndex) {
        }
    }

    @Test
    public void zipListingShowsTheArchiveEntries() throws Exception {
        // The fourth argument is 0 for the archive's top level. The second request puts a
        // directory entry's inner_id in that place to list inside that directory, where one entry
        // is expected.
        DataTypes.ZipFileListResponse root = NetEngine.request(ZipFileApi.Companion.getZipFileList(1003, 0, 0, 0, 1)).execute();
        assertEquals(2, root.total_count);
        assertEquals("docs", root.items.get(0).name);
        assertTrue(root.items.get(0).is_dir);
        assertEquals("hello.txt", root.items.get(1).name);
        DataTypes.ZipFileListResponse docs = NetEngine.request(ZipFileApi.Companion.getZipFileList(1003, 0, 0, root.items.get(0).inner_id, 1)).execute();
        assertEquals(1, docs.items.size());
        assertEquals("readme.txt", docs.items.get(0).name);
    }
}
