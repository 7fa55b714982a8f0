/*
 * Holds one cache entry's file name, status, cached flag and result; every URI the cache does not
 * hold gets the one shared EMPTY instance.
 */
package com.cyroto.bestislamicringtones;

/**
 * One entry of the audio cache; AudioCacheMap changes it under its own lock.
 */
final class CacheItem {
    private static final CacheItem EMPTY = new CacheItem();

    String filename = "";
    CacheStatus status = CacheStatus.NONE;
    boolean cached;
    int result;

    /**
     * The entry of a URI the cache does not hold.
     */
    static CacheItem empty() {
        return EMPTY;
    }

    boolean isCached() {
        return cached;
    }

    CacheStatus getStatus() {
        return status;
    }
}
