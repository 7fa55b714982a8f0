/*
 * A fluent builder: each setter passes its tag through text and returns this so the calls can
 * chain, and build copies the current values into a new TrackMetadata.
 */
package com.cyroto.bestislamicringtones;

/**
 * Collects tags as MediaMetadataRetriever returns them; a null tag becomes an empty string.
 */
final class TrackMetadataBuilder {
    /**
     * Every field starts empty, so a tag that is never set also ends up empty in the result.
     */
    private String title = "";
    private String artist = "";
    private String album = "";
    private String year = "";
    private String duration = "";
    private String genre = "";

    /**
     * The only place where null is mapped; every setter goes through it.
     */
    private static String text(String tag) {
        return tag != null ? tag : "";
    }

    TrackMetadataBuilder setTitle(String tag) {
        title = text(tag);
        return this;
    }

    TrackMetadataBuilder setArtist(String tag) {
        artist = text(tag);
        return this;
    }

    TrackMetadataBuilder setAlbum(String tag) {
        album = text(tag);
        return this;
    }

    TrackMetadataBuilder setYear(String tag) {
        year = text(tag);
        return this;
    }

    TrackMetadataBuilder setDuration(String tag) {
        duration = text(tag);
        return this;
    }

    TrackMetadataBuilder setGenre(String tag) {
        genre = text(tag);
        return this;
    }

    /**
     * Each call creates a new instance from the values held at that moment, so later setter calls
     * don't change metadata already built.
     */
    TrackMetadata build() {
        return new TrackMetadata(title, artist, album, year, duration, genre);
    }
}
