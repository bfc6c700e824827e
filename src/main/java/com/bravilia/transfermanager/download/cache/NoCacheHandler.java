package com.bravilia.transfermanager.download.cache;

import java.io.File;

/**
 * Keeps nothing: every download is fetched.
 */
public class NoCacheHandler implements CacheHandler {

    @Override
    public boolean isCached(String id, File target) {
        return false;
    }
}
