/*
 * Runs playlist jobs on a background worker. LOAD, EXPAND and SAVE intents are handled one at a
 * time in onHandleIntent, while a CANCEL intent is acted on at once in onStartCommand. LOAD reads
 * a PlaylistFile and, if it is fresh enough, stores the result in the static current playlist.
 * EXPAND rebuilds that playlist with extra tracks taken from string-array resources and may then
 * save it, and SAVE writes the current playlist to a file. Each status is kept both in a field and
 * in private shared preferences, so other components can poll it through the static helpers, and
 * outcomes are announced by broadcasts with filename, playlist id or status extras.
 */
package com.cyroto.bestislamicringtones;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio150786_PlaylistManager extends IntentService {

    /**
     * Held statically, so it outlives any one service instance and is shared in the process with
     * callers of getCurrentPlaylist and setCurrentPlaylist; LOAD and EXPAND replace it on success
     * and SAVE writes it out.
     */
    private static Playlist                           currentPlaylist;
    /**
     * The file used by the latest load or save; volatile because onStartCommand and onDestroy flag
     * it for cancellation on the main thread while the worker thread is using it.
     */
    private volatile PlaylistFile                       playlistFile;
    /**
     * Builder for the latest EXPAND, kept so that a CANCEL or onDestroy can cancel it while
     * build() runs on the worker thread.
     */
    private volatile PlaylistBuilder                         expander;
    /**
     * Set only by a CANCEL in onStartCommand and never cleared in this class, so once set, any
     * later LOAD or EXPAND handled by this instance is reported as cancelled.
     */
    private volatile boolean                               cancelled;
    /**
     * Last status passed to setStatus; broadcastError and PLAYLIST_NOT_LOADED send its name, so
     * the status must be set before those broadcasts.
     */
    private volatile PlaylistStatus                            status   = PlaylistStatus.UNKNOWN;

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audio150786_PlaylistManager() {
        super("Audio150786_PlaylistManager");
    }

    /** Gets the current playlist.
    *
    */
    static Playlist getCurrentPlaylist() {
        return Audio150786_PlaylistManager.currentPlaylist;
    }

    /** Loads the Playlist with the filename {@param filename}) if it exists and
     * is not too old. Set {@param maxAgeMillis} to 0 for no age limit.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        // Stays null for stale, missing, failed or cancelled files, which the caller tells apart
        // by the status and by playlistFile.isCancelled().
        Playlist playlist = null;
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // The time is taken before the read, so the age is measured from when loading
                // began.
                long now = System.currentTimeMillis();
                playlistFile.read(this, filename);
                // A file that is not a playlist is an ERROR_LOADING. A cancelled read returns
                // without a status, and the caller reports CANCELLED_LOADING.
                if (playlistFile.hasFailed())
                    setStatus(PlaylistStatus.ERROR_LOADING);
                if (playlistFile.isCancelled() || playlistFile.hasFailed())
                    return null;
                long age = now - playlistFile.timestamp;
                // With the default limit of 86,400,000 ms, a file stamped 90,000,000 ms ago is
                // stale, and so is one stamped after now, which gives a negative age; a limit of 0
                // or less skips the check.
                boolean playlistTooStale = (maxAgeMillis > 0 &&
                        (age < 0 || age > maxAgeMillis));
                if (playlistTooStale) {
                    // A stale file is not converted, so null is returned with status STALE and the
                    // caller broadcasts PLAYLIST_NOT_LOADED.
                    setStatus(PlaylistStatus.STALE);
                }
                else {
                    playlist = playlistFile.toPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } catch (FileNotFoundException e) {
                // A missing file is NOT_FOUND rather than an error, and the caller still reports
                // it through PLAYLIST_NOT_LOADED.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /** Gets the last stored status */
    static PlaylistStatus getStoredStatus(ContextWrapper contextWrapper) {
        // UNKNOWN is returned when setStatus has never stored anything.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Uses the same preferences name and key as setStatus, so it sees the status the service
        // last committed without needing a reference to the service.
        SharedPreferences settings = contextWrapper.getSharedPreferences(
                "com.cyroto.bestislamicringtones.Audio150786.PlaylistManager", Context.MODE_PRIVATE);
        if (settings != null && settings.contains("STATUS")) {
            String statusName = settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException if the stored name is not a constant of
            // PlaylistStatus.
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    /** Sets the current playlist. */
    static void setCurrentPlaylist(Playlist playlist) {
        // Replaces the shared playlist that a later EXPAND or SAVE will work on.
        Audio150786_PlaylistManager.currentPlaylist = playlist;
    }

    /** Saves {@param playlist} to the file named {@param filename}. */
    private void savePlaylist(final Playlist playlist, final String filename) {
        // Set when the arguments are missing or the write throws; both paths end in ERROR_SAVING
        // and an ERROR broadcast that carries the filename when there is one.
        boolean error = false;

        // A null playlist, such as a SAVE before anything was loaded, or a null or empty filename
        // is rejected without touching any file.
        if (null != playlist && null != filename && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.write(Audio150786_PlaylistManager.this, filename);
                    // SAVED is committed before PLAYLIST_SAVED is sent, so a receiver that checks
                    // getStoredStatus sees the final state.
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction("com.cyroto.bestislamicringtones.Audio150786.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                    error = true;
                }
            }
        }
        else
            error = true;

        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /** Sets the current status. */
    private void setStatus(PlaylistStatus status) {
        // The field feeds broadcast extras in this instance, and the copy in preferences is what
        // getStoredStatus and the static status helpers read.
        this.status = status;
        SharedPreferences settings = getSharedPreferences("com.cyroto.bestislamicringtones.Audio150786.PlaylistManager",
                Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit writes synchronously on the worker thread, so the stored status is
                // already saved when the next broadcast goes out.
                editor.commit();
            }
        }
    }

    /** Broadcasts an error. */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.cyroto.bestislamicringtones.Audio150786.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers learn what failed from this status. The filename and playlist id extras are
        // added only when known.
        intent.putExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null)
            intent.putExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            intent.putExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(intent);
    }

    /** Returns true if the stored status is EXPANDING. */
    static boolean isExpanding(ContextWrapper context) {
        // Reads the persisted status rather than the field, so it works from any ContextWrapper
        // without a running instance.
        return Audio150786_PlaylistManager.getStoredStatus(context) == PlaylistStatus.EXPANDING;
    }

    /** Returns true if service is either loading or expanding. */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = Audio150786_PlaylistManager.getStoredStatus(context);
        // Also reads the persisted status, so it reflects the last status committed, not a live
        // check of the worker.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /** Returns true if service is either saving or expanding. */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = Audio150786_PlaylistManager.getStoredStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A running read is flagged for cancellation unless a save is under way, so a write in
        // progress is left to finish.
        if (this.status != PlaylistStatus.SAVING && playlistFile != null) {
            boolean isRunning = playlistFile.isPending() || playlistFile.isRunning();
            if (isRunning)
                playlistFile.cancelReason = CancelReason.CANCELLED;
        }
        if (expander != null){
            // An expansion that is still pending or running is cancelled whatever the status.
            boolean isRunning = expander.isPending() || expander.isRunning();
            if (isRunning)
                expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Runs on the IntentService worker thread, one intent at a time, in the order the
            // intents arrived.
            final String action = intent.getAction();
            if ("com.cyroto.bestislamicringtones.Audio150786.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.FILENAME");
                // When the intent gives no limit, the age limit is 1000 × 3600 × 24 = 86,400,000
                // ms, which is one day.
                long maxAgeMillis = intent.getLongExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000L * 3600 * 24);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation outranks any result. The CANCEL flag, a cancelled read, or a
                    // cancelled expander left over from an earlier EXPAND each end in
                    // CANCELLED_LOADING, even when a playlist was loaded.
                    if (!this.cancelled &&
                            (playlistFile == null || !playlistFile.isCancelled()) &&
                            (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.cyroto.bestislamicringtones.Audio150786.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The loaded playlist becomes the shared current playlist before
                                // the broadcast goes out, so receivers can fetch it with
                                // getCurrentPlaylist.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // Sent for STALE, NOT_FOUND and ERROR_LOADING results, and the STATUS
                            // extra says which one.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.cyroto.bestislamicringtones.Audio150786.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.STATUS", this.status.name());
                            broadcastIntent.putExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A missing or empty filename never reaches loadPlaylist and is reported
                    // through the ERROR broadcast instead.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.cyroto.bestislamicringtones.Audio150786.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                final String PLAYLIST_ID;
                // A local copy of the static field, so the whole expansion works on one playlist
                // even if setCurrentPlaylist is called meanwhile.
                Playlist currentPlaylist = Audio150786_PlaylistManager.currentPlaylist;
                if (currentPlaylist != null) {
                    boolean error = false;
                    PLAYLIST_ID = currentPlaylist.getId();
                    // These ids name the string arrays of files, titles, descriptions and track
                    // types that are handed together to addTracks; each defaults to 0 when the
                    // extra is absent.
                    int filesResId = intent.getIntExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.FILENAME");
                    boolean savePlaylist = false;
                    // A null filename also passes this test, and if the save flag is set,
                    // savePlaylist then ends in ERROR_SAVING.
                    if (!"".equals(filename)) {
                        savePlaylist = intent.getBooleanExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    // A CANCEL that arrived before expansion began is reported here, and no
                    // builder is made.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                    } else if (currentPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The builder takes the current id and name and is seeded below with
                            // the existing tracks, creation time, description and image, so the
                            // new playlist keeps these and gains the resource tracks.
                            expander = new PlaylistBuilder(currentPlaylist.getId(), currentPlaylist.getName());
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                playlist = expander.tracks(currentPlaylist.getTracks())
                                        .createdAt(currentPlaylist.getCreatedAt())
                                        .description(currentPlaylist.getDescription())
                                        .image(currentPlaylist.getImage())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        } else
                            error = true;
                    } else
                        error = true;


                    // Cancellation is checked before errors, so a cancelled expansion is reported
                    // as CANCELLED_EXPANDING even when no playlist was built. A cancel seen before
                    // the expander was built is already reported above.
                    if (this.status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // nothing more to tell
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, PLAYLIST_ID);
                    } else if (playlist == null || error) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, PLAYLIST_ID);
                    } else {
                        // EXPANDED is stored before the broadcast and before any save, and the
                        // save then moves the status on to SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.cyroto.bestislamicringtones.Audio150786.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the shared one, so a later SAVE
                            // writes the expanded version.
                            Audio150786_PlaylistManager.currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        if (savePlaylist) {
                            // The save runs on the same worker thread right after expansion, so
                            // any queued intent waits until it finishes.
                            savePlaylist(playlist, filename);
                        }
                    }
                } else {
                    // no current playlist to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // No playlist id is known here, so the ERROR broadcast carries only the
                    // status.
                    broadcastError(null, null);
                }
            } else if ("com.cyroto.bestislamicringtones.Audio150786.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.FILENAME");
                // Saves the shared static playlist, which stays null until a LOAD, EXPAND or
                // setCurrentPlaylist stores one; savePlaylist turns a null playlist into
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if ("com.cyroto.bestislamicringtones.Audio150786.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each intent arrives, before it is queued, so a CANCEL can
        // reach a job that the worker thread is busy with.
        if (intent != null && "com.cyroto.bestislamicringtones.Audio150786.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            // The read or write in progress is flagged through its cancelReason field, and the
            // expander is cancelled directly.
            if (playlistFile != null)
                playlistFile.cancelReason = CancelReason.CANCELLED;
            if (expander != null)
                expander.cancel();
            // Stopping the service also leads to onDestroy, which cancels any read or expansion
            // still pending or running as above.
            stopSelf();
        }
        // The CANCEL intent is still passed on and queued, and onHandleIntent does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }
}
