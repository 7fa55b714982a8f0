/*
 * Drives one MediaPlayer at a time, using the playlist and state inherited from AudioService.
 * onStartCommand maps each action to play, pause, stop or a playlist step, and play swaps in a new
 * player that prepares asynchronously. From then on the player's callbacks take over: onPrepared
 * starts playback and the position ticker, onCompletion asks the playlist for the next index, and
 * onError stops with a message. Every path that drops the player goes through releasePlayer, which
 * also cancels the ticker, so no tick can reach a released player.
 */
package com.cyroto.bestislamicringtones;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;

import java.io.IOException;

/**
 * Plays a screen's clips with MediaPlayer: assets from the playlist's folder, other clips from
 * their URL. While a clip plays its position is broadcast every second; when it ends the playlist
 * decides what comes next, following its repeat mode.
 */
public class SoundboardService extends AudioService
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    static final String ACTION_PLAY = "com.cyroto.bestislamicringtones.soundboard.action.PLAY";
    static final String ACTION_PAUSE = "com.cyroto.bestislamicringtones.soundboard.action.PAUSE";
    static final String ACTION_STOP = "com.cyroto.bestislamicringtones.soundboard.action.STOP";
    static final String ACTION_NEXT = "com.cyroto.bestislamicringtones.soundboard.action.NEXT";
    static final String ACTION_PREV = "com.cyroto.bestislamicringtones.soundboard.action.PREV";

    private MediaPlayer player;
    private final Handler handler = new Handler();
    /**
     * Reposts itself every 1000 ms only while a clip is playing, so pausing or stopping ends the
     * loop without further work; each start posts a new loop.
     */
    private final Runnable positionTicker = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                broadcastPosition(getPosition());
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    String getPlayAction() {
        return ACTION_PLAY;
    }

    @Override
    String getPauseAction() {
        return ACTION_PAUSE;
    }

    @Override
    String getStopAction() {
        return ACTION_STOP;
    }

    @Override
    String getNextAction() {
        return ACTION_NEXT;
    }

    @Override
    String getPrevAction() {
        return ACTION_PREV;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is accepted and matches no action.
        String action = intent != null ? intent.getAction() : null;
        // The player type is updated only when the extra is present, so commands without it keep
        // the earlier value.
        if (intent != null && intent.hasExtra(EXTRA_PLAYER_TYPE)) {
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
        }
        if (ACTION_PLAY.equals(action)) {
            // A missing TRACK_INDEX gives -1, which play treats as "resume the paused clip, or
            // else advance".
            play(intent.getIntExtra("com.cyroto.bestislamicringtones.extra.TRACK_INDEX", -1));
        } else if (ACTION_PAUSE.equals(action)) {
            // Pause is ignored unless a clip is playing, so a pause that arrives during
            // preparation does nothing.
            if (isPlaying()) {
                player.pause();
                setState(STATE_PAUSED);
            }
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if ((ACTION_NEXT.equals(action) || ACTION_PREV.equals(action)) && playlist != null) {
            // The index is worked out either way, but it is played only when the service is
            // active; otherwise only the state is broadcast.
            int index = ACTION_NEXT.equals(action) ? playlist.next(AdvanceReason.MANUAL) : playlist.previous();
            if (isActive()) {
                play(index);
            } else {
                broadcastState();
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Plays the clip at index from its beginning; the paused clip, at index or at -1, continues instead.
     */
    void play(int index) {
        if (playlist == null) {
            return;
        }
        // Resuming needs a paused clip and either no index or an index holding the same item, so
        // choosing the paused track again continues it instead of restarting it.
        if (isPaused() && (index == -1 || AudioItem.isSame(playlist.getItem(index), currentItem))) {
            resume();
            return;
        }
        if (index == -1) {
            // With nothing paused, -1 means the next track, as if the user had pressed next.
            index = playlist.next(AdvanceReason.MANUAL);
        }
        AudioItem item = playlist.getItem(index);
        // An index with no item in the playlist leaves the current player as it is.
        if (item == null) {
            return;
        }
        // The old player is released before the index and current item change, so none of its
        // callbacks can arrive once the new item is set.
        releasePlayer();
        playlist.setCurrentIndex(index);
        currentItem = item;
        broadcastNowPlaying();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                // openFd throws an IOException for an asset stored compressed, which ends in fail
                // like any other setup error.
                AssetFileDescriptor fd = getAssets().openFd(playlist.getFolder() + "/" + item.getUri());
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                // The descriptor can be closed once setDataSource returns, because the player has
                // taken what it needs from it.
                fd.close();
            } else {
                player.setDataSource(item.getUri());
            }
            // Preparation finishes in onPrepared; until then the state is PREPARING, which makes
            // getPosition report -1.
            player.prepareAsync();
            setState(STATE_PREPARING);
        } catch (IOException | RuntimeException e) {
            // A bad URL or data source ends here; stop releases the half-built player before the
            // error message is sent.
            fail(item);
        }
    }

    private void fail(AudioItem item) {
        stop();
        broadcastError(getString(R.string.unable_to_play, item.getTitle()));
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setState(STATE_PLAYING);
        handler.post(positionTicker);
    }

    @Override
    void resume() {
        // Expects a paused player; play calls it only after isPaused has returned true.
        player.start();
        setState(STATE_PLAYING);
        handler.post(positionTicker);
    }

    /**
     * The playlist names the next clip; -1 means the playlist has ended.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // COMPLETED, unlike the MANUAL steps from the buttons, is the reason under which the
        // playlist applies its repeat mode.
        int next = playlist != null ? playlist.next(AdvanceReason.COMPLETED) : -1;
        if (next == -1) {
            stop();
        } else {
            play(next);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail(currentItem);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion, which would advance the playlist.
        return true;
    }

    @Override
    void stop() {
        releasePlayer();
        setState(STATE_STOPPED);
    }

    private void releasePlayer() {
        handler.removeCallbacks(positionTicker);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    int getPosition() {
        // Milliseconds are cut to whole seconds, so 65432 ms reads as 65; with no player, or while
        // preparing, the result is -1, which TimeFormat shows as 0:00.
        return player != null && !STATE_PREPARING.equals(state) ? player.getCurrentPosition() / 1000 : -1;
    }

    @Override
    boolean isStreaming() {
        // Only remote clips count as streaming; assets never do, even while they play.
        return isActive() && currentItem != null && !currentItem.isAsset();
    }

    @Override
    public void onDestroy() {
        // The player is released first, which frees it and stops the ticker before the service
        // goes away.
        releasePlayer();
        super.onDestroy();
    }
}
