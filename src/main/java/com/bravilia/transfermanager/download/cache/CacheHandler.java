package com.bravilia.transfermanager.download.cache;

import java.io.File;

/**
 * Asked before each download whether a finished copy of it is already kept.
 */
public interface CacheHandler {

    /**
     * @return true when target already holds the finished download with this id; the download
     * then completes without a request
     */
    boolean isCached(String id, File target);
}
