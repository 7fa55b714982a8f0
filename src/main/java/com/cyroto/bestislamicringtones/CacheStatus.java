/*
 * Lists every state that a cache entry or the player can report.
 */
package com.cyroto.bestislamicringtones;

/**
 * The state of one entry of the audio cache. Broadcast by name in STATUS_CHANGE.
 */
public enum CacheStatus {
    NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, STOPPED, PAUSED
}
