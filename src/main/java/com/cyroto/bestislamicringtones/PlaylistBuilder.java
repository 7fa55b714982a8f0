/*
 * Gathers playlist fields and tracks through chained setters; build() turns them into a Playlist
 * and applies the requested repeat and shuffle modes. addTracks walks parallel arrays, making
 * plain entries into AudioItems and downloading playlist entries through expand. Any failure sets
 * a failed flag that nothing clears. state and cancelled are volatile, so another thread can
 * cancel a build and poll its progress.
 */
package com.cyroto.bestislamicringtones;

import android.app.Activity;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist, on a screen from its resource arrays, or in a playlist manager from a
 * template playlist plus the arrays. Entries of type "playlist" are M3U files at a URL, fetched
 * and replaced by their entries, so that work belongs on the manager's worker thread, which can
 * cancel it. build() returns null when an entry could not be read, or after cancel().
 */
final class PlaylistBuilder {
    /**
     * Progress moves from PENDING to RUNNING when addTracks starts, then to DONE when build is
     * called; nothing resets it.
     */
    private static final int PENDING = 0;
    private static final int RUNNING = 1;
    private static final int DONE = 2;

    private String id;
    private String name;
    private String description = "";
    private String image = "";
    /**
     * Defaults to the moment the builder is created; createdAt overrides it, as when a saved
     * playlist is read back.
     */
    private long createdAt = System.currentTimeMillis();
    private String owner = "";
    private PlaylistOrder order = PlaylistOrder.MANUAL;
    private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    private boolean failed;

    private volatile int state = PENDING;
    private volatile boolean cancelled;

    /**
     * A screen's builder; the playlist is named after the screen.
     */
    PlaylistBuilder(Context context) {
        // A context that is not an activity gives an empty name; the id stays null until
        // setFolder, and without one build returns null.
        this(null, context instanceof Activity ? String.valueOf(((Activity) context).getTitle()) : "");
    }

    PlaylistBuilder(String id, String name) {
        this.id = id;
        this.name = name;
    }

    PlaylistBuilder setFolder(String folder) {
        id = folder;
        return this;
    }

    /**
     * Adds the tracks of four parallel string arrays: files, titles, descriptions and types.
     */
    PlaylistBuilder setResources(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
        return addTracks(context.getResources().getStringArray(filesRes),
                context.getResources().getStringArray(titlesRes),
                context.getResources().getStringArray(descriptionsRes),
                context.getResources().getStringArray(typesRes));
    }

    PlaylistBuilder setOrder(PlaylistOrder order) {
        this.order = order;
        return this;
    }

    PlaylistBuilder setShuffleMode(ShuffleMode mode) {
        shuffleMode = mode;
        return this;
    }

    PlaylistBuilder setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        return this;
    }

    PlaylistBuilder setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    PlaylistBuilder description(String description) {
        this.description = description;
        return this;
    }

    PlaylistBuilder image(String image) {
        this.image = image;
        return this;
    }

    PlaylistBuilder createdAt(long createdAt) {
        this.createdAt = createdAt;
        return this;
    }

    PlaylistBuilder tracks(List<AudioItem> items) {
        tracks.addAll(items);
        return this;
    }

    /**
     * Titles and descriptions missing at the end of their arrays are empty; a file without a type
     * of its own, or with an unknown type, makes build() fail.
     */
    PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        // Set to RUNNING even for empty arrays; the loop exits early once a cancel or failure is
        // seen, and tracks added before that stay.
        state = RUNNING;
        for (int i = 0; i < files.length && !cancelled && !failed; i++) {
            String title = i < titles.length ? titles[i] : "";
            String text = i < descriptions.length ? descriptions[i] : "";
            try {
                // A types array shorter than files throws ArrayIndexOutOfBoundsException and an
                // unknown name throws IllegalArgumentException; both are caught below as
                // RuntimeException.
                Category type = Category.parse(types[i]);
                if (type.isExpandable()) {
                    expand(files[i], title, text);
                } else {
                    tracks.add(new AudioItem(files[i], title, text, type, "", "", ""));
                }
            } catch (RuntimeException e) {
                // Failures are recorded, not thrown, so callers learn of them only when build
                // returns null.
                failed = true;
            } catch (IOException e) {
                failed = true;
            }
        }
        return this;
    }

    /**
     * Reads an M3U list: each line that is not a comment is a track, titled by the #EXTINF line
     * before it or else by the list's own title. Relative entries are resolved against the list.
     */
    private void expand(String url, String title, String text) throws IOException {
        URL base = new URL(url);
        BufferedReader reader = new BufferedReader(new InputStreamReader(base.openStream(), "UTF-8"));
        try {
            String entryTitle = null;
            String line;
            // cancelled is checked before each line, so a cancel stops the read after the current
            // line; build then discards whatever was added.
            while (!cancelled && (line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    // Keeps the text after the first comma, so "#EXTINF:123,Track One" gives
                    // "Track One"; without a comma, indexOf is -1 and the whole line, prefix
                    // included, becomes the title.
                    entryTitle = line.substring(line.indexOf(',') + 1).trim();
                } else if (line.length() > 0 && !line.startsWith("#")) {
                    // new URL(base, line) resolves a relative entry such as b.mp3 against the
                    // list's URL and keeps an absolute one as it is; a malformed entry throws
                    // MalformedURLException and fails the build.
                    tracks.add(new AudioItem(new URL(base, line).toString(),
                            entryTitle != null ? entryTitle : title, text, Category.FILE, "", "", ""));
                    // An #EXTINF title applies only to the next entry.
                    entryTitle = null;
                }
            }
        } finally {
            reader.close();
        }
    }

    Playlist build() {
        state = DONE;
        // State is DONE even when build returns null, which means a failed entry, a cancel, or no
        // id.
        if (failed || cancelled || id == null) {
            return null;
        }
        Playlist playlist = new Playlist(id, name, description, image, createdAt, owner, order, tracks);
        playlist.setRepeatMode(repeatMode);
        // SHUFFLE draws its random play order here, from the final track list.
        playlist.setShuffleMode(shuffleMode);
        return playlist;
    }

    boolean isPending() {
        return state == PENDING;
    }

    boolean isRunning() {
        return state == RUNNING;
    }

    boolean isCancelled() {
        return cancelled;
    }

    void cancel() {
        // Only sets the flag; addTracks polls it between entries and expand polls it between
        // lines.
        cancelled = true;
    }
}
