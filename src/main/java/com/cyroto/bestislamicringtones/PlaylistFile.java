/*
 * Turns a Playlist into a JSON object holding its metadata, a timestamp and a tracks array, and
 * rebuilds one from such JSON through PlaylistBuilder. read pulls the whole file into memory,
 * parses it and keeps the result for toPlaylist; write saves the playlist given to the
 * constructor. state moves from PENDING to RUNNING to DONE within one call, and another thread may
 * set cancelReason to stop a read between chunks or tracks.
 */
package com.cyroto.bestislamicringtones;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads or writes one playlist as JSON in the app's private files. The timestamp is the time the
 * playlist was built, so saving it again does not make it fresh. A read can be cancelled from
 * another thread through cancelReason.
 */
final class PlaylistFile {
    private static final int PENDING = 0;
    private static final int RUNNING = 1;
    private static final int DONE = 2;

    /**
     * Taken from the file on read and from the playlist's createdAt on write.
     */
    public volatile long timestamp;
    public volatile CancelReason cancelReason = CancelReason.NONE;

    private volatile int state = PENDING;
    /**
     * Set only by read, on malformed JSON or an unknown enum name, and never reset.
     */
    private boolean failed;
    private Playlist playlist;

    PlaylistFile() {
    }

    PlaylistFile(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * A missing file throws FileNotFoundException. A file that is not a playlist fails without
     * throwing; see hasFailed.
     */
    void read(Context context, String filename) throws IOException {
        state = RUNNING;
        // Opened outside the try, so if this throws, the finally does not run and state stays
        // RUNNING.
        InputStream in = context.openFileInput(filename);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            // Reads in chunks of up to 8 KB and checks for a cancel before each one; a cancelled
            // read skips parsing and leaves playlist as it was.
            while (!isCancelled() && (count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            if (!isCancelled()) {
                parse(new JSONObject(bytes.toString("UTF-8")));
            }
        } catch (JSONException e) {
            failed = true;
        } catch (IllegalArgumentException e) {
            failed = true;
        } finally {
            in.close();
            state = DONE;
        }
    }

    private void parse(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("tracks");
        List<AudioItem> tracks = new ArrayList<AudioItem>();
        // A cancel ends this loop early, yet parsing goes on and builds a playlist from only the
        // tracks read so far.
        for (int i = 0; i < array.length() && !isCancelled(); i++) {
            JSONObject track = array.getJSONObject(i);
            tracks.add(new AudioItem(track.getString("uri"), track.getString("title"),
                    track.getString("description"), Category.valueOf(track.getString("type")),
                    track.getString("artist"), track.getString("album"), track.getString("publisher")));
        }
        timestamp = json.getLong("timestamp");
        // Every key is required: getString and getLong throw JSONException for a missing one,
        // which read records as a failure.
        playlist = new PlaylistBuilder(json.getString("id"), json.getString("name"))
                .description(json.getString("description"))
                .image(json.getString("image"))
                .createdAt(json.getLong("createdAt"))
                .setOwner(json.getString("owner"))
                .setOrder(PlaylistOrder.valueOf(json.getString("order")))
                .tracks(tracks)
                .build();
    }

    void write(Context context, String filename) throws IOException {
        state = RUNNING;
        try {
            JSONArray tracks = new JSONArray();
            // Iterates the copy from getTracks, so the playlist's lock is not held while the JSON
            // is built.
            for (AudioItem item : playlist.getTracks()) {
                tracks.put(new JSONObject()
                        .put("uri", item.getUri())
                        .put("title", item.getTitle())
                        .put("description", item.getDescription())
                        .put("type", item.getType().name())
                        .put("artist", item.getArtist())
                        .put("album", item.getAlbum())
                        .put("publisher", item.getPublisher()));
            }
            // Example: a playlist built with createdAt 1000 is written with timestamp 1000,
            // however late the write happens.
            timestamp = playlist.getCreatedAt();
            JSONObject json = new JSONObject()
                    .put("timestamp", timestamp)
                    .put("id", playlist.getId())
                    .put("name", playlist.getName())
                    .put("description", playlist.getDescription())
                    .put("image", playlist.getImage())
                    .put("createdAt", playlist.getCreatedAt())
                    .put("owner", playlist.getOwner())
                    .put("order", playlist.getOrder().name())
                    .put("tracks", tracks);
            // MODE_PRIVATE replaces any existing file with that name.
            OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                out.write(json.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (JSONException e) {
            // JSON errors come out as IOException, so write has one checked failure type and never
            // sets failed.
            throw new IOException(e);
        } finally {
            state = DONE;
        }
    }

    Playlist toPlaylist(Context context) {
        // Null before a completed read unless a playlist was passed to the constructor; after a
        // failed or cancelled read, it keeps its earlier value.
        return playlist;
    }

    boolean isCancelled() {
        return cancelReason != CancelReason.NONE;
    }

    boolean hasFailed() {
        return failed;
    }

    boolean isPending() {
        return state == PENDING;
    }

    boolean isRunning() {
        return state == RUNNING;
    }
}
