/*
 * Maps the type names in resource arrays to four track kinds, with one predicate for each kind
 * that callers branch on.
 */
package com.cyroto.bestislamicringtones;

import java.util.Locale;

/**
 * The kind of a track, named by its entry in a screen's track_types array: a clip in the app's
 * assets, a file at a URL, a live stream, or a remote M3U playlist that is expanded into its
 * entries.
 */
public enum Category {
    ASSET, FILE, STREAM, PLAYLIST;

    /**
     * Throws IllegalArgumentException for a name that is not a category.
     */
    static Category parse(String type) {
        // Trimming and upper-casing with Locale.US makes " Stream " parse as STREAM whatever the
        // device locale; a null name throws NullPointerException.
        return valueOf(type.trim().toUpperCase(Locale.US));
    }

    boolean isLiveStream() {
        return this == STREAM;
    }

    boolean isLocal() {
        return this == ASSET;
    }

    boolean isExpandable() {
        return this == PLAYLIST;
    }
}
