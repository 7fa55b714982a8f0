/*
 * Immutable description of one playlist clip. Identity, as used by isSame and isSameAs, rests only
 * on uri, title and type, so items differing only in description, artist, album or publisher count
 * as the same. The type decides handling: ASSET for bundled files, FILE for downloadable ones.
 * Parceling writes all seven strings and reads them back in the same order.
 */
package com.cyroto.bestislamicringtones;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One clip of a playlist. The uri is the asset's file name, relative to the playlist folder, or
 * the URL of a remote track; it is also the key of the item in the audio cache.
 */
public final class AudioItem implements Parcelable {
    private static final AudioItem EMPTY = new AudioItem("", "", "", Category.ASSET, "", "", "");

    private final String uri;
    private final String title;
    private final String description;
    /**
     * Stored as a Category and parceled by name, so createFromParcel throws if that name is not a
     * constant.
     */
    private final Category type;
    private final String artist;
    private final String album;
    private final String publisher;

    AudioItem(String uri, String title, String description, Category type,
              String artist, String album, String publisher) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
        this.artist = artist;
        this.album = album;
        this.publisher = publisher;
    }

    /**
     * A placeholder that is never the same as a real item, whose uri is never empty.
     */
    static AudioItem empty() {
        return EMPTY;
    }

    /**
     * Null-safe: two nulls are the same, a null and an item are not.
     */
    static boolean isSame(AudioItem a, AudioItem b) {
        return a == b || (a != null && a.isSameAs(b));
    }

    boolean isSameAs(AudioItem other) {
        // Example: two items with uri "a.mp3", title "A" and type ASSET are the same even if their
        // artists differ, while a changed title makes them different.
        return other != null && uri.equals(other.uri) && title.equals(other.title) && type == other.type;
    }

    String getUri() {
        return uri;
    }

    String getTitle() {
        return title;
    }

    String getDescription() {
        return description;
    }

    Category getType() {
        return type;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getPublisher() {
        return publisher;
    }

    boolean isAsset() {
        return type == Category.ASSET;
    }

    /**
     * Only remote files are downloaded into the cache; assets are local and streams never end.
     */
    boolean isDownloadable() {
        return type == Category.FILE;
    }

    /**
     * An asset's file name means nothing outside the app, so only remote URLs are shared.
     */
    boolean isUrlVisible() {
        return !type.isLocal();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        // The type goes as its enum name, the fourth string.
        out.writeString(type.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(publisher);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so the strings are read in the order
            // writeToParcel wrote them; reordering either side swaps fields.
            return new AudioItem(in.readString(), in.readString(), in.readString(),
                    Category.valueOf(in.readString()), in.readString(), in.readString(), in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
