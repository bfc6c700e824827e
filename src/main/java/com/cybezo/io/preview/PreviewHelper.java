/*
 * Keeps one shared registry of running preview loads: loadPreview picks a handler type from the
 * request's kind, registers the caller's listener and starts the handler, or only swaps the
 * listener if an equal request is already running. Handlers report back through internalListener,
 * which forwards each event to the caller's listener found by file key. On success, error or
 * cancel it drops both the handler and listener entries. Both maps are read and written only while
 * holding lock. cancelPreview stops the first running handler for a file and reports the cancel
 * itself.
 */
package com.cybezo.io.preview;

import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.io.offline.CybezoOfflineConnection;
import com.cybezo.io.preview.handler.LoadPreviewRequest;
import com.cybezo.io.preview.handler.MediaPreviewHandler;
import com.cybezo.io.preview.handler.NormalPreviewHandler;
import com.cybezo.io.preview.handler.OnlinePreviewHandler;
import com.cybezo.io.preview.handler.PreviewHandler;
import com.cybezo.io.preview.handler.PreviewInternalListener;
import com.cybezo.io.preview.handler.ZipFilePreviewHandler;
import com.cybezo.model.item.FileItem;
import com.bravilia.transfermanager.download.DownloadManager;
import com.bravilia.transfermanager.download.cache.NoCacheHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class PreviewHelper {

    /**
     * The constructor is private, so this is the only instance; the field initializers run during
     * its construction, so the maps, lock, download manager and internal listener all exist before
     * any call.
     */
    public static PreviewHelper instance = new PreviewHelper();

    /**
     * Lookup relies on LoadPreviewRequest equality, which compares toKey strings, so a new request
     * object with the same file, version key, kind and origin/review flags finds the running
     * entry.
     */
    Map<LoadPreviewRequest, PreviewHandler> handlers = new HashMap<LoadPreviewRequest, PreviewHandler>();

    /**
     * Keyed per file by buildKey, not per request, so there is one slot per file: the latest
     * loadPreview for a file replaces the earlier listener even when the kinds differ.
     */
    Map<String, PreviewListener> listeners = new HashMap<String, PreviewListener>();
    final Object lock = new Object();

    private PreviewHelper() {
    }

    /**
     * Passed only to NormalPreviewHandler; it runs at most two transfers at once, allows resuming,
     * keeps no cache and opens connections through the offline connection factory.
     */
    private DownloadManager downloadManager = new DownloadManager.Builder()
            .connectionFactory(new CybezoOfflineConnection.Factory())
            .resumable(true)
            .executor(Executors.newFixedThreadPool(2))
            .cacheHandler(new NoCacheHandler())
            .build();

    /**
     * Concatenates with no separator, e.g. version key "v7" and id 15 give "v715".
     */
    final String buildKey(FileItem fileItem) {
        return fileItem.getFile_version_key() + fileItem.getId();
    }

    public void loadPreview(final LoadPreviewRequest request, PreviewListener listener) {
        synchronized (lock) {
            // The same request is already loading, so only the listener is replaced; the new
            // caller gets the remaining callbacks and no second handler is started.
            if (handlers.containsKey(request)) {
                listeners.put(buildKey(request.getFileItem()), listener);
            } else {
                listeners.put(buildKey(request.getFileItem()), listener);
                PreviewHandler handler = null;
                // Kinds with no branch of their own, including the listed image and pdf kinds, all
                // fall through to the default NormalPreviewHandler.
                switch (request.getKind()) {
                    case video:
                    case audio:
                        handler = new MediaPreviewHandler(request);
                        handler.setListener(internalListener);
                        handlers.put(request, handler);
                        break;
                    case yiqixie:
                    case wopi:
                        handler = new OnlinePreviewHandler(request);
                        handler.setListener(internalListener);
                        handlers.put(request, handler);
                        break;
                    case compress:
                        handler = new ZipFilePreviewHandler(request);
                        handler.setListener(internalListener);
                        handlers.put(request, handler);
                        break;
                    case image_2048:
                    case image_1024:
                    case image:
                    case pdf_enc:
                    case pdf:
                    default:
                        handler = new NormalPreviewHandler(request, downloadManager);
                        handler.setListener(internalListener);
                        handlers.put(request, handler);
                        break;
                }
                // Runs while lock is held, after the handler and listener are stored; monitors are
                // reentrant, so callbacks delivered on this same thread during start can still
                // enter internalListener.
                handler.start();
            }
        }
    }

    private PreviewInternalListener internalListener = new PreviewInternalListener() {
        @Override
        public void onStart(LoadPreviewRequest request) {
            synchronized (lock) {
                PreviewListener listener = listeners.get(buildKey(request.getFileItem()));
                if (listener != null) {
                    listener.onStart();
                }
            }
        }

        @Override
        public void onProgress(LoadPreviewRequest request, int current, int total) {
            synchronized (lock) {
                PreviewListener listener = listeners.get(buildKey(request.getFileItem()));
                if (listener != null) {
                    listener.onProgress(current, total);
                }
            }
        }

        @Override
        public void onSuccess(LoadPreviewRequest request, PreviewParams params) {
            synchronized (lock) {
                // Removing during keySet iteration is only allowed because the loop stops at once;
                // continuing would throw ConcurrentModificationException. The net effect equals
                // handlers.remove(request).
                for (LoadPreviewRequest key : handlers.keySet()) {
                    if (key.equals(request)) {
                        handlers.remove(request);
                        break;
                    }
                }
                // If no listener is stored for this file, e.g. after cancelPreview already removed
                // it, the result is dropped; otherwise the listener is called while lock is held
                // and then unregistered.
                PreviewListener listener = listeners.get(buildKey(request.getFileItem()));
                if (listener != null) {
                    listener.onPreviewReady(params);
                }
                listeners.remove(buildKey(request.getFileItem()));
            }
        }

        @Override
        public void onError(LoadPreviewRequest request, Exception exception) {
            synchronized (lock) {
                for (LoadPreviewRequest key : handlers.keySet()) {
                    if (key.equals(request)) {
                        handlers.remove(request);
                        break;
                    }
                }
                PreviewListener listener = listeners.get(buildKey(request.getFileItem()));
                if (listener != null) {
                    listener.onError(exception);
                }
                listeners.remove(buildKey(request.getFileItem()));
            }
        }

        @Override
        public void onCancel(LoadPreviewRequest request) {
            synchronized (lock) {
                for (LoadPreviewRequest key : handlers.keySet()) {
                    if (key.equals(request)) {
                        handlers.remove(request);
                        break;
                    }
                }
                PreviewListener listener = listeners.get(buildKey(request.getFileItem()));
                if (listener != null) {
                    listener.onCancel();
                }
                listeners.remove(buildKey(request.getFileItem()));
            }
        }
    };

    /**
     * Matches on the file key only, so a running load of any kind for this file matches; the
     * handler is cancelled before the entries are removed and the listener is told.
     */
    public void cancelPreview(FileItem fileItem) {
        synchronized (lock) {
            Set<LoadPreviewRequest> keys = handlers.keySet();
            for (LoadPreviewRequest key : keys) {
                if (buildKey(fileItem).equals(buildKey(key.getFileItem()))) {
                    handlers.get(key).cancel();
                    handlers.remove(key);
                    PreviewListener listener = listeners.get(buildKey(key.getFileItem()));
                    if (listener != null) {
                        listener.onCancel();
                    }
                    listeners.remove(buildKey(key.getFileItem()));
                    // Required to leave the keySet loop right after removing from the map; it also
                    // means only the first matching handler is cancelled.
                    break;
                }
            }
        }
    }
}
