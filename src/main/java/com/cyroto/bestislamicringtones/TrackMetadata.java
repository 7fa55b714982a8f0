/*
 * An immutable set of a clip's tag strings, built by TrackMetadataBuilder or taken from empty();
 * the loaders pass one to TrackInfoListener.
 */
package com.cyroto.bestislamicringtones;

/**
 * The tags of a clip. Missing tags are empty strings.
 */
final class TrackMetadata {
    /**
     * A single shared all-empty instance, returned when a clip's tags can't be read.
     */
    private static final TrackMetadata EMPTY = new TrackMetadata("", "", "", "", "", "");

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;

    /**
     * Stores the values exactly as given; nulls are turned into empty strings in
     * TrackMetadataBuilder, not here.
     */
    TrackMetadata(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    static TrackMetadata empty() {
        return EMPTY;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }

    /**
     * The length of the clip in milliseconds, as the retriever reports it.
     */
    String getDuration() {
        return duration;
    }
}
