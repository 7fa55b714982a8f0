/*
 * The callback a loader calls once with the tags it read, unless the loader was cancelled.
 */
package com.cyroto.bestislamicringtones;

/**
 * Receives the tags a loader read from a clip, on the main thread.
 */
interface TrackInfoListener {
    void onMetadataLoaded(TrackMetadata metadata);
}
