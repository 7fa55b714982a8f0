/*
 * Callback pair for a stream-status lookup: one success path with the parsed server info, one
 * error path with a numeric code.
 */
package com.cyroto.bestislamicringtones;

/**
 * Receives a stream server's status, on the main thread. After an error the loader still
 * delivers ShoutcastInfo.empty(), so the screen can show what it knows.
 */
interface ExpansionListener {
    void onTrackLoaded(ShoutcastInfo metadata);

    /**
     * code -1: the server could not be reached or read; -3: it answered with no status line.
     */
    void onLoadError(String url, int code);
}
