/*
 * Pairs a track list that no method changes after construction with mutable playback state: a
 * cursor and the shuffle and repeat modes, all guarded by the object's monitor. next and previous
 * step through play positions, not track indexes. trackAt maps a position to a track index through
 * playOrder, and positionOf maps back, so shuffled and sequential playback share one algorithm.
 * Callers only ever get copies of the tracks and of the play order.
 */
package com.cyroto.bestislamicringtones;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The clips of one screen, with a cursor (the current index), the repeat and shuffle modes and
 * the play order. The id is the asset folder of the clips, so every playlist built for a screen
 * has the same identity. A playlist is read by the playlist manager's worker thread while the
 * screen moves the cursor, so its methods are synchronized.
 */
public class Playlist {
    private final String id;
    private final String name;
    private final String description;
    private final String image;
    private final long createdAt;
    private final String owner;
    private final PlaylistOrder order;
    private final List<AudioItem> tracks;

    /**
     * -1 means no current track; next and previous treat any invalid index the same way and start
     * at play position 0.
     */
    private int currentIndex = -1;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    /**
     * The track index at each play position; null plays the tracks in their own order.
     */
    private int[] playOrder;

    Playlist(String id, String name, String description, String image, long createdAt,
             String owner, PlaylistOrder order, List<AudioItem> tracks) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.image = image;
        this.createdAt = createdAt;
        this.owner = owner;
        this.order = order;
        // Copying the caller's list means later changes to it do not reach the playlist.
        this.tracks = new ArrayList<AudioItem>(tracks);
    }

    /**
     * True when an entry of the arrays is a remote playlist, which the playlist manager has to
     * fetch and expand; such a playlist is not built on the main thread.
     */
    static boolean isExpandable(Context context, int trackTypesRes, int trackFilesRes) {
        String[] types = context.getResources().getStringArray(trackTypesRes);
        String[] files = context.getResources().getStringArray(trackFilesRes);
        // Stops at the shorter array, so a type without a file, or the reverse, is ignored; a
        // playlist entry with an empty file name does not count.
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (Category.PLAYLIST.name().equalsIgnoreCase(types[i].trim()) && files[i].length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called before playlists are compared; playlists hold no shared state that needs refreshing.
     */
    static void touch() {
    }

    /**
     * The same logical playlist: built for the same folder.
     */
    boolean isSameAs(Playlist other) {
        // Identity is the id alone, so two builds of one folder match even when their tracks or
        // cursor differ.
        return other != null && id.equals(other.id);
    }

    /**
     * The very same playlist object.
     */
    boolean isEqualTo(Object other) {
        return this == other;
    }

    String getId() {
        return id;
    }

    String getFolder() {
        return id;
    }

    String getName() {
        return name;
    }

    String getDescription() {
        return description;
    }

    String getImage() {
        return image;
    }

    long getCreatedAt() {
        return createdAt;
    }

    String getOwner() {
        return owner;
    }

    PlaylistOrder getOrder() {
        return order;
    }

    synchronized List<AudioItem> getTracks() {
        // Returns a copy, so callers can iterate without holding the lock and cannot change the
        // tracks.
        return new ArrayList<AudioItem>(tracks);
    }

    synchronized int size() {
        return tracks.size();
    }

    synchronized boolean isValidIndex(int index) {
        return index >= 0 && index < tracks.size();
    }

    /**
     * Null for an index out of range.
     */
    synchronized AudioItem getItem(int index) {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    synchronized String getUrl(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getUri() : null;
    }

    synchronized int indexOf(AudioItem item) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    synchronized int indexOfUri(String uri) {
        for (int i = 0; i < tracks.size(); i++) {
            // Exact, case-sensitive comparison; the first track with that URI wins, so any later
            // duplicate is never found.
            if (tracks.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    synchronized int getCurrentIndex() {
        return currentIndex;
    }

    synchronized void setCurrentIndex(int index) {
        currentIndex = index;
    }

    synchronized boolean isCurrentIndex(int index) {
        // -1 is excluded explicitly, so with no current track no index is reported as current.
        return index != -1 && index == currentIndex;
    }

    synchronized AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    synchronized RepeatMode getRepeatMode() {
        return repeatMode;
    }

    synchronized void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    synchronized ShuffleMode getShuffleMode() {
        return shuffleMode;
    }

    /**
     * SHUFFLE draws a new random play order; SEQUENTIAL goes back to the tracks' own order.
     */
    synchronized void setShuffleMode(ShuffleMode mode) {
        shuffleMode = mode;
        // Each SHUFFLE call builds a fresh permutation of 0..size-1, so setting SHUFFLE again
        // reorders again; the cursor keeps its track index and only gets a new play position.
        if (mode == ShuffleMode.SHUFFLE) {
            List<Integer> positions = new ArrayList<Integer>();
            for (int i = 0; i < tracks.size(); i++) {
                positions.add(i);
            }
            Collections.shuffle(positions);
            playOrder = new int[positions.size()];
            for (int i = 0; i < playOrder.length; i++) {
                playOrder[i] = positions.get(i);
            }
        } else {
            playOrder = null;
        }
    }

    synchronized int[] getPlayOrder() {
        return playOrder != null ? playOrder.clone() : null;
    }

    /**
     * Takes over another copy's play order; one that does not fit these tracks means the tracks'
     * own order.
     */
    synchronized void setPlayOrder(int[] order) {
        // Example: an order of length 5 offered to a 4-track playlist is dropped and playOrder
        // becomes null, while a matching length is copied with its entries taken as given.
        playOrder = order != null && order.length == tracks.size() ? order.clone() : null;
    }

    private int trackAt(int position) {
        // position must lie in 0..size-1; with a shuffle it indexes playOrder, otherwise it
        // already is the track index.
        return playOrder != null ? playOrder[position] : position;
    }

    /**
     * Linear search for the play position that holds the track index; an index not found in
     * playOrder falls through and is returned unchanged.
     */
    private int positionOf(int index) {
        if (playOrder != null) {
            for (int i = 0; i < playOrder.length; i++) {
                if (playOrder[i] == index) {
                    return i;
                }
            }
        }
        return index;
    }

    /**
     * Moves the cursor to the next track in play order and returns its index. When a clip ends,
     * ONE_TRACK stays on it. Past the last track only ALL_TRACKS wraps to the first; otherwise a
     * request stays on the last track and the end of a clip returns -1, the end of the playlist.
     * Without a current track the cursor goes to the first one.
     */
    synchronized int next(AdvanceReason reason) {
        if (tracks.isEmpty()) {
            return -1;
        }
        // Any invalid cursor, the initial -1 included, starts at play position 0, which is a
        // random track when shuffled.
        if (!isValidIndex(currentIndex)) {
            currentIndex = trackAt(0);
        } else if (reason == AdvanceReason.MANUAL || repeatMode != RepeatMode.ONE_TRACK) {
            // Example with playOrder {2,0,1} and the cursor on track 0: positionOf gives 1, the
            // next position is 2, and trackAt(2) makes track 1 current.
            int position = positionOf(currentIndex) + 1;
            if (position < tracks.size()) {
                currentIndex = trackAt(position);
            } else if (repeatMode == RepeatMode.ALL_TRACKS) {
                currentIndex = trackAt(0);
            } else if (reason != AdvanceReason.MANUAL) {
                // The cursor is left on the last track here, so a later MANUAL next still sees it
                // as current.
                return -1;
            }
        }
        return currentIndex;
    }

    /**
     * Moves the cursor to the previous track in play order and returns its index. Before the first
     * track only ALL_TRACKS wraps to the last; otherwise the cursor stays on the first.
     */
    synchronized int previous() {
        if (tracks.isEmpty()) {
            return -1;
        }
        if (!isValidIndex(currentIndex)) {
            currentIndex = trackAt(0);
        } else {
            // ONE_TRACK does not hold the cursor here. Example, unshuffled with three tracks and
            // the cursor on 0: position -1 wraps to track 2 under ALL_TRACKS, and otherwise the
            // cursor stays on 0.
            int position = positionOf(currentIndex) - 1;
            if (position >= 0) {
                currentIndex = trackAt(position);
            } else if (repeatMode == RepeatMode.ALL_TRACKS) {
                currentIndex = trackAt(tracks.size() - 1);
            }
        }
        return currentIndex;
    }
}
