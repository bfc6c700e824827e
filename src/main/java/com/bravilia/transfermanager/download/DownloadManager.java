package com.bravilia.transfermanager.download;

import com.bravilia.transfermanager.download.cache.CacheHandler;
import com.bravilia.transfermanager.id.UrlPathIdGenerator;
import com.bravilia.transfermanager.monitor.MonitorListener;
import com.cybezo.net.NetworkException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads files over HTTP on its executor, each through a connection from its factory.
 * <p>
 * A download is written to the target path plus ".tmp" and moved to the target when complete, so
 * the target never holds part of a file. A failed or paused download keeps that part; a resumable
 * manager then asks for the rest of it when its DownloadConfig says how much was saved.
 */
public class DownloadManager {
    private static final int BUFFER_SIZE = 64 * 1024;

    private final IDownloadConnection.Factory connectionFactory;
    private final boolean resumable;
    private final Executor executor;
    private final CacheHandler cacheHandler;
    private final Map<String, Task> tasks = new ConcurrentHashMap<>();

    DownloadManager(Builder builder) {
        this.connectionFactory = builder.connectionFactory;
        this.resumable = builder.resumable;
        this.executor = builder.executor;
        this.cacheHandler = builder.cacheHandler;
    }

    /**
     * Queues the download of url into dir/name; listener hears how it goes.
     *
     * @return the download's id, for pause and cancel
     */
    public String download(final String url, String dir, String name, final DownloadConfig config, final MonitorListener listener) {
        final File target = new File(dir, name);
        final String id = config.idGenerator != null
                ? config.idGenerator.generateId() : new UrlPathIdGenerator(url, target.getPath()).generateId();
        final Task task = new Task(connectionFactory.create());
        tasks.put(id, task);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File partial = new File(target.getPath() + ".tmp");
                try {
                    if (task.stopped) return;
                    if (cacheHandler.isCached(id, target)) {
                        tasks.remove(id);
                        listener.onCompleted(id, target.getPath());
                        return;
                    }
                    fetch(id, url, partial, config, listener, task);
                    if (task.stopped) return;
                    if (!partial.renameTo(target)) {
                        throw new IOException("Cannot move " + partial + " to " + target);
                    }
                    tasks.remove(id);
                    listener.onCompleted(id, target.getPath());
                } catch (Exception e) {
                    if (task.stopped) return;
                    tasks.remove(id);
                    listener.onFailed(id, e);
                } finally {
                    if (task.stopped && task.discard) {
                        partial.delete();
                    }
                }
            }
        });
        return id;
    }

    /**
     * GET url, with "Range: bytes=<saved>-" when it goes on from a part saved earlier. A 206
     * answer is appended to that part, any other 2xx answer replaces it.
     */
    private void fetch(String id, String url, File partial, DownloadConfig config, MonitorListener listener, Task task) throws IOException {
        partial.getParentFile().mkdirs();
        long start = resumable && config.current > 0 && partial.length() >= config.current ? config.current : 0;
        Request.Builder request = new Request.Builder().url(url).get();
        if (start > 0) {
            request.header("Range", "bytes=" + start + "-");
        }
        Response response = task.connection.execute(request.build());
        try {
            ResponseBody body = response.body();
            if (response.code() >= 400) {
                throw NetworkException.fromErrorBody(response.code(), body.string());
            }
            if (response.code() != 206) {
                start = 0;
            }
            long length = body.contentLength();
            long total = length >= 0 ? start + length : config.total;
            long current = start;
            RandomAccessFile out = new RandomAccessFile(partial, "rw");
            InputStream in = body.byteStream();
            try {
                out.setLength(start);
                out.seek(start);
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while (!task.stopped && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    current += read;
                    listener.onProgress(id, current, total);
                }
            } finally {
                out.close();
            }
        } finally {
            response.close();
        }
    }

    /**
     * Stops the download and keeps the part saved so far.
     */
    public void pause(String id) {
        stop(id, false);
    }

    /**
     * Stops the download and deletes the part saved so far.
     */
    public void cancel(String id) {
        stop(id, true);
    }

    private void stop(String id, boolean discard) {
        Task task = tasks.remove(id);
        if (task != null) {
            task.discard = discard;
            task.stopped = true;
            task.connection.cancel();
        }
    }

    private static class Task {
        final IDownloadConnection connection;
        volatile boolean stopped;
        volatile boolean discard;

        Task(IDownloadConnection connection) {
            this.connection = connection;
        }
    }

    public static class Builder {
        private IDownloadConnection.Factory connectionFactory;
        private boolean resumable;
        private Executor executor;
        private CacheHandler cacheHandler;

        public Builder connectionFactory(IDownloadConnection.Factory connectionFactory) {
            this.connectionFactory = connectionFactory;
            return this;
        }

        /**
         * When true, a download goes on from the part an earlier run saved (see DownloadConfig);
         * otherwise it always starts from the first byte.
         */
        public Builder resumable(boolean resumable) {
            this.resumable = resumable;
            return this;
        }

        public Builder executor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public Builder cacheHandler(CacheHandler cacheHandler) {
            this.cacheHandler = cacheHandler;
            return this;
        }

        public DownloadManager build() {
            return new DownloadManager(this);
        }
    }
}
