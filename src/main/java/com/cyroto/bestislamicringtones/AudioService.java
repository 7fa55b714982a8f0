/*
 * Base of the player service, holding the state screens read and the broadcasts that tell them of
 * changes. A screen binds through onBind, hands over its playlist with setPlaylist and then calls
 * reset, and calls prepare on connecting to get the current state. Subclasses play the clips,
 * change state through setState and report position and track changes with the broadcast helpers.
 * Repeat and shuffle modes live on the playlist, with a fallback when there is none.
 */
package com.cyroto.bestislamicringtones;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A player service that screens bind to: it holds the playlist handed over by a screen, the clip
 * it plays and the player's state, and it announces every change by broadcast. The subclass plays
 * the clips and names the actions it is started with.
 */
public abstract class AudioService extends Service {
    /**
     * State names sent in STATE_CHANGED broadcasts; the service starts STOPPED.
     */
    static final String STATE_STOPPED = "STOPPED";
    static final String STATE_PREPARING = "PREPARING";
    static final String STATE_PLAYING = "PLAYING";
    static final String STATE_PAUSED = "PAUSED";

    static final String EXTRA_PLAYER_TYPE = "com.cyroto.bestislamicringtones.extra.PLAYER_TYPE";

    Playlist playlist;
    AudioItem currentItem;
    String state = STATE_STOPPED;
    int playerType;
    /**
     * Fallback repeat mode, used only while no playlist is set.
     */
    private RepeatMode repeatMode = RepeatMode.OFF;
    private boolean resumePending;

    abstract String getPlayAction();

    abstract String getPauseAction();

    abstract String getStopAction();

    abstract String getNextAction();

    abstract String getPrevAction();

    /**
     * The position of the current clip in seconds, or -1 when nothing is loaded.
     */
    abstract int getPosition();

    /**
     * True while the current clip comes over the network rather than from the app.
     */
    abstract boolean isStreaming();

    /**
     * Stops the player; the current clip stays the one shown as playing.
     */
    abstract void stop();

    /**
     * Continues a paused clip.
     */
    abstract void resume();

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets a new ServiceBinder built around this service.
        return new ServiceBinder(this);
    }

    Playlist getPlaylist() {
        return playlist;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Takes the playlist just handed over as the one being played: a clip that is not in it stops.
     */
    void reset() {
        // Example: with a clip playing and a new list whose indexOf gives -1, or with no list at
        // all, the player stops; with no current clip nothing happens.
        if (currentItem != null && (playlist == null || playlist.indexOf(currentItem) == -1)) {
            stop();
        }
    }

    /**
     * Announces the player's state to a screen that has just connected, and continues a paused
     * clip if a resume is pending.
     */
    void prepare() {
        // A pending resume is applied only while paused. prepare leaves the flag set, so later
        // prepares keep resuming until setResumePending(false).
        if (resumePending && isPaused()) {
            resume();
        }
        broadcastState();
    }

    /**
     * Stops the player and forgets the current clip, so it starts again from its beginning.
     */
    void clearCurrentTrack() {
        // The player is stopped first, then the clip is cleared, then the change is announced, so
        // receivers of TRACK_CHANGED already see hasNowPlaying false.
        stop();
        currentItem = null;
        broadcastNowPlaying();
    }

    void setResumePending(boolean resumePending) {
        this.resumePending = resumePending;
    }

    RepeatMode getRepeatMode() {
        return playlist != null ? playlist.getRepeatMode() : repeatMode;
    }

    void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        // The mode is kept in the field too, so it remains the answer after the playlist is set to
        // null.
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    ShuffleMode getShuffleMode() {
        // Without a playlist there is no stored shuffle mode, so the answer is SEQUENTIAL.
        return playlist != null ? playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL;
    }

    int[] getPlayOrder() {
        return playlist != null ? playlist.getPlayOrder() : null;
    }

    AudioItem getCurrentItem() {
        return currentItem;
    }

    boolean isPlaying() {
        return STATE_PLAYING.equals(state);
    }

    boolean isPaused() {
        return STATE_PAUSED.equals(state);
    }

    boolean isStopped() {
        return STATE_STOPPED.equals(state);
    }

    /**
     * Busy with a clip: preparing, playing or paused.
     */
    boolean isActive() {
        return !isStopped();
    }

    boolean hasNowPlaying() {
        return currentItem != null;
    }

    String getNowPlayingText() {
        if (currentItem == null) {
            return getString(R.string.no_track);
        }
        // An empty title falls back to the uri.
        return currentItem.getTitle().length() > 0 ? currentItem.getTitle() : currentItem.getUri();
    }

    void setState(String newState) {
        // Broadcasts even when the state does not change.
        state = newState;
        broadcastState();
    }

    private void broadcast(Intent intent) {
        // Every broadcast carries CATEGORY_DEFAULT, so a receiver's filter must accept that
        // category.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    void broadcastState() {
        broadcast(new Intent("com.cyroto.bestislamicringtones.broadcast.STATE_CHANGED")
                .putExtra("com.cyroto.bestislamicringtones.extra.STATE", state)
                .putExtra(EXTRA_PLAYER_TYPE, playerType));
    }

    void broadcastPosition(int seconds) {
        broadcast(new Intent("com.cyroto.bestislamicringtones.broadcast.POSITION_CHANGED")
                .putExtra("com.cyroto.bestislamicringtones.extra.SEEK_POSITION", seconds));
    }

    void broadcastNowPlaying() {
        // Two broadcasts are sent: TRACK_CHANGED first, then NOW_PLAYING_TEXT_CHANGED.
        broadcast(new Intent("com.cyroto.bestislamicringtones.broadcast.TRACK_CHANGED"));
        broadcast(new Intent("com.cyroto.bestislamicringtones.broadcast.NOW_PLAYING_TEXT_CHANGED"));
    }

    void broadcastError(String message) {
        broadcast(new Intent("com.cyroto.bestislamicringtones.broadcast.ERROR")
                .putExtra("com.cyroto.bestislamicringtones.extra.ERROR_MESSAGE", message));
    }
}
