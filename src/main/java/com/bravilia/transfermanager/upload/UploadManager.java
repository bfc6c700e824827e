package com.bravilia.transfermanager.upload;

import com.bravilia.transfermanager.id.UrlPathIdGenerator;
import com.bravilia.transfermanager.monitor.MonitorListener;
import com.cybezo.net.CybezoOkHttpClient;
import com.cybezo.net.NetworkException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;

/**
 * Uploads files on its executor through the app's client, which adds the app's headers and
 * sign-in token. The server hands out the upload URL and token; every request of an upload sends
 * the token as "Upload-Token", with the headers of its UploadConfig.
 * <p>
 * A direct upload is one PUT of the whole file. A chunked upload sends the file in blocks of
 * BLOCK_SIZE, each in chunks of CHUNK_SIZE: PUT {url}/blocks/{b}/chunks/{c} for each chunk,
 * POST {url}/blocks/{b} to confirm each block, then POST {url}/confirm for the file.
 */
public class UploadManager {
    public static final int BLOCK_SIZE = 4 * 1024 * 1024;
    public static final int CHUNK_SIZE = 1024 * 1024;
    private static final int BUFFER_SIZE = 64 * 1024;
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Told how the final confirm of a chunked upload went wrong.
     */
    public interface ConfirmStatusCallback {
        void onTokenExpired(String url, Throwable e);

        void onConfirmFailed(Response confirmResponse);
    }

    /**
     * Told of each block confirm of a chunked upload.
     */
    public interface ChunksBlockConfirmer {
        void onBlockExpired(String url, Throwable e);

        void onBlockConfirmed(Response response);
    }

    /**
     * Told of each chunk of a chunked upload. upToken is the token the server gave for the
     * block's previous chunk, null for its first chunk.
     */
    public interface ChunkUploadConfirmer {
        void onChunkExpired(String uploadToken, String upToken, int blockIndex, int chunkIndex, Throwable e);

        void onChunkConfirmed(Response response, int chunkIndex);
    }

    private final Executor executor;
    private final ConfirmStatusCallback confirmStatusCallback;
    private final ChunksBlockConfirmer chunksBlockConfirmer;
    private final ChunkUploadConfirmer chunkUploadConfirmer;
    private final Map<String, Task> tasks = new ConcurrentHashMap<>();

    UploadManager(Builder builder) {
        this.executor = builder.executor;
        this.confirmStatusCallback = builder.confirmStatusCallback;
        this.chunksBlockConfirmer = builder.chunksBlockConfirmer;
        this.chunkUploadConfirmer = builder.chunkUploadConfirmer;
    }

    /**
     * Queues the upload of the file at config.fileBody in one request: PUT url with the file's
     * bytes. The listener's result is the body of the server's answer.
     *
     * @return the upload's id, for cancel
     */
    public String upload(final String url, final String uploadToken, final UploadConfig config) {
        return start(url, config, new Job() {
            @Override
            public Response run(String id, Task task) throws IOException {
                File file = new File(config.getFileBody());
                // A file gone from the device fails before the request, which it would leave
                // half sent on a connection that okhttp uses again.
                if (!file.isFile()) {
                    throw new FileNotFoundException(file.getPath());
                }
                Request request = request(url, uploadToken, config)
                        .put(fileBody(file, id, config.getMonitorListener()))
                        .build();
                return check(send(request, config, task));
            }
        });
    }

    /**
     * Queues a chunked upload of the file at config.fileBody that goes on from offset, the bytes
     * an earlier run got through: it starts again at the block that holds offset.
     *
     * @return the upload's id, for cancel
     */
    public String uploadChunks(final String url, final String uploadToken, final long offset, final UploadConfig config) {
        return start(url, config, new Job() {
            @Override
            public Response run(String id, Task task) throws IOException {
                RandomAccessFile file = new RandomAccessFile(config.getFileBody(), "r");
                try {
                    long size = file.length();
                    int blocks = (int) ((size + BLOCK_SIZE - 1) / BLOCK_SIZE);
                    for (int block = (int) (offset / BLOCK_SIZE); block < blocks; block++) {
                        uploadBlock(id, task, file, block, url, uploadToken, config);
                    }
                    return confirm(task, size, blocks, url, uploadToken, config);
                } finally {
                    file.close();
                }
            }
        });
    }

    private void uploadBlock(String id, Task task, RandomAccessFile file, int block, String url, String uploadToken, UploadConfig config) throws IOException {
        long blockStart = (long) block * BLOCK_SIZE;
        int blockLength = (int) Math.min(BLOCK_SIZE, file.length() - blockStart);
        String upToken = null;
        for (int chunk = 0; chunk * CHUNK_SIZE < blockLength; chunk++) {
            byte[] bytes = new byte[Math.min(CHUNK_SIZE, blockLength - chunk * CHUNK_SIZE)];
            file.seek(blockStart + (long) chunk * CHUNK_SIZE);
            file.readFully(bytes);
            Request.Builder request = request(url + "/blocks/" + block + "/chunks/" + chunk, uploadToken, config)
                    .put(RequestBody.create(OCTET_STREAM, bytes));
            if (upToken != null) {
                request.header("Up-Token", upToken);
            }
            Response response;
            try {
                response = check(send(request.build(), config, task));
            } catch (NetworkException e) {
                if (isExpired(e)) {
                    chunkUploadConfirmer.onChunkExpired(uploadToken, upToken, block, chunk, e);
                }
                throw e;
            }
            upToken = JsonParser.parseString(response.peekBody(Long.MAX_VALUE).string())
                    .getAsJsonObject().get("up_token").getAsString();
            chunkUploadConfirmer.onChunkConfirmed(response, chunk);
            progress(config.getMonitorListener(), id, blockStart + (long) chunk * CHUNK_SIZE + bytes.length, file.length());
        }
        String blockUrl = url + "/blocks/" + block;
        Request request = request(blockUrl, uploadToken, config)
                .header("Up-Token", upToken)
                .post(RequestBody.create(OCTET_STREAM, new byte[0]))
                .build();
        try {
            chunksBlockConfirmer.onBlockConfirmed(check(send(request, config, task)));
        } catch (NetworkException e) {
            if (isExpired(e)) {
                chunksBlockConfirmer.onBlockExpired(blockUrl, e);
            }
            throw e;
        }
    }

    /**
     * POST {url}/confirm with {"blocks": n, "size": bytes}; the answer is the upload's result.
     */
    private Response confirm(Task task, long size, int blocks, String url, String uploadToken, UploadConfig config) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("blocks", blocks);
        body.addProperty("size", size);
        String confirmUrl = url + "/confirm";
        Request request = request(confirmUrl, uploadToken, config)
                .post(RequestBody.create(JSON_TYPE, body.toString()))
                .build();
        Response response = send(request, config, task);
        try {
            return check(response);
        } catch (NetworkException e) {
            if (isExpired(e)) {
                confirmStatusCallback.onTokenExpired(confirmUrl, e);
            } else {
                confirmStatusCallback.onConfirmFailed(response);
            }
            throw e;
        }
    }

    /**
     * Stops the upload; its listener is told nothing more.
     */
    public void cancel(String id) {
        Task task = tasks.remove(id);
        if (task != null) {
            task.stopped = true;
            Call call = task.call;
            if (call != null) {
                call.cancel();
            }
        }
    }

    private interface Job {
        Response run(String id, Task task) throws IOException;
    }

    private String start(String url, final UploadConfig config, final Job job) {
        final String id = config.getIdGenerator() != null
                ? config.getIdGenerator().generateId() : new UrlPathIdGenerator(url, config.getFileBody()).generateId();
        final Task task = new Task();
        tasks.put(id, task);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                MonitorListener listener = config.getMonitorListener();
                try {
                    if (task.stopped) return;
                    String result = job.run(id, task).body().string();
                    if (task.stopped) return;
                    tasks.remove(id);
                    if (listener != null) listener.onCompleted(id, result);
                } catch (Exception e) {
                    if (task.stopped) return;
                    tasks.remove(id);
                    if (listener != null) listener.onFailed(id, e);
                }
            }
        });
        return id;
    }

    private Request.Builder request(String url, String uploadToken, UploadConfig config) {
        Request.Builder builder = new Request.Builder().url(url).header("Upload-Token", uploadToken);
        for (Map.Entry<String, String> header : config.getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return builder;
    }

    /**
     * Runs the request and returns its answer with the body read into memory, so that it can be
     * read after the call is done.
     */
    private Response send(Request request, UploadConfig config, Task task) throws IOException {
        if (task.stopped) {
            throw new IOException("Canceled");
        }
        Call call = CybezoOkHttpClient.getClient().newCall(request);
        if (config.getTimeout() > 0) {
            call.timeout().timeout(config.getTimeout(), TimeUnit.MILLISECONDS);
        }
        task.call = call;
        if (task.stopped) {
            call.cancel();
        }
        Response response = call.execute();
        try {
            ResponseBody body = response.body();
            return response.newBuilder().body(ResponseBody.create(body.contentType(), body.bytes())).build();
        } finally {
            response.close();
        }
    }

    /**
     * An answer of 400 or more is thrown as the NetworkException its error body names.
     */
    private static Response check(Response response) throws IOException {
        if (response.code() >= 400) {
            throw NetworkException.fromErrorBody(response.code(), response.peekBody(Long.MAX_VALUE).string());
        }
        return response;
    }

    private static boolean isExpired(NetworkException e) {
        return e.getExceptionType() == NetworkException.NetExcep.invalid_upload_token
                || e.getExceptionType() == NetworkException.NetExcep.url_expired;
    }

    private static void progress(MonitorListener listener, String id, long current, long total) {
        if (listener != null) {
            listener.onProgress(id, current, total);
        }
    }

    /**
     * The file's bytes, with progress told after each piece written.
     */
    private static RequestBody fileBody(final File file, final String id, final MonitorListener listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return OCTET_STREAM;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    long sent = 0;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        sink.write(buffer, 0, read);
                        sent += read;
                        progress(listener, id, sent, file.length());
                    }
                } finally {
                    in.close();
                }
            }
        };
    }

    private static class Task {
        volatile boolean stopped;
        volatile Call call;
    }

    public static class Builder {
        private Executor executor;
        private ConfirmStatusCallback confirmStatusCallback;
        private ChunksBlockConfirmer chunksBlockConfirmer;
        private ChunkUploadConfirmer chunkUploadConfirmer;

        public Builder executor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public Builder confirmStatusCallback(ConfirmStatusCallback confirmStatusCallback) {
            this.confirmStatusCallback = confirmStatusCallback;
            return this;
        }

        public Builder chunksBlockConfirmer(ChunksBlockConfirmer chunksBlockConfirmer) {
            this.chunksBlockConfirmer = chunksBlockConfirmer;
            return this;
        }

        public Builder chunkUploadConfirmer(ChunkUploadConfirmer chunkUploadConfirmer) {
            this.chunkUploadConfirmer = chunkUploadConfirmer;
            return this;
        }

        public UploadManager build() {
            return new UploadManager(this);
        }
    }
}
