/*
 * Callback that receives a cache entry's URI and its new status.
 */
package com.cyroto.bestislamicringtones;

/**
 * Told when the status of a cache entry changes.
 */
interface CacheListener {
    void onStatusChanged(String uri, CacheStatus status);
}
