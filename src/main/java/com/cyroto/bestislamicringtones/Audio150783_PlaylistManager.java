/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and broadcasts the outcomes. A load reads a file, reports it stale past a max age, and otherwise
 * publishes it as the static current playlist. An expand rebuilds that playlist with tracks from
 * four string-array resources and may chain into a save. A save writes the current playlist to a
 * named file. setStatus keeps each state in a field and in private shared preferences, which the
 * static query helpers read, and cancel requests reach running work from the main thread through
 * volatile fields.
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

public class Audio150783_PlaylistManager extends IntentService {

    /**
     * Action names carry this class's own prefix, so requests for another manager never match
     * these checks; the extra keys below have no such prefix.
     */
    static final String ACTION_LOAD = "com.cyroto.bestislamicringtones.Audio150783.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND = "com.cyroto.bestislamicringtones.Audio150783.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE = "com.cyroto.bestislamicringtones.Audio150783.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL = "com.cyroto.bestislamicringtones.Audio150783.PlaylistManager.action.CANCEL";

    static final String EXTRA_FILENAME = "com.cyroto.bestislamicringtones.PlaylistManager.extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.cyroto.bestislamicringtones.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_FILES_RES_ID = "com.cyroto.bestislamicringtones.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.cyroto.bestislamicringtones.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.cyroto.bestislamicringtones.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.cyroto.bestislamicringtones.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.cyroto.bestislamicringtones.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_PLAYLIST_ID = "com.cyroto.bestislamicringtones.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_STATUS = "com.cyroto.bestislamicringtones.PlaylistManager.extra.STATUS";

    /**
     * Every broadcast is sent with CATEGORY_DEFAULT added; the error and not-loaded broadcasts
     * also carry the status name under EXTRA_STATUS.
     */
    static final String BROADCAST_EXPANDED = "com.cyroto.bestislamicringtones.Audio150783.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_LOADED = "com.cyroto.bestislamicringtones.Audio150783.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_NOT_LOADED = "com.cyroto.bestislamicringtones.Audio150783.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_SAVED = "com.cyroto.bestislamicringtones.Audio150783.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_ERROR = "com.cyroto.bestislamicringtones.Audio150783.PlaylistManager.broadcast.ERROR";

    /**
     * Preferences file that holds the last status under PREF_KEY_STATUS; setStatus writes it and
     * getStatus reads it.
     */
    static final String PREF_PLAYLIST = "com.cyroto.bestislamicringtones.Audio150783.PlaylistManager";
    static final String PREF_KEY_STATUS = "STATUS";

    /**
     * Static, so it is shared by the load, expand and save paths and by outside callers through
     * the accessors; the worker sets it before sending the loaded or expanded broadcast.
     */
    private static Playlist currentPlaylist;

    /**
     * Mirrors the last value given to setStatus; broadcastError and the not-loaded broadcast read
     * it, so setStatus must run first. It is volatile because onDestroy reads it on the main
     * thread while the worker writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * These hold the file object of the latest load or save and the builder of the latest expand,
     * so onStartCommand and onDestroy can cancel them from the main thread.
     */
    private volatile PlaylistFile store;
    private volatile PlaylistBuilder expander;
    /**
     * Set only in onStartCommand on a cancel request; the load and expand paths read it.
     */
    private volatile boolean cancelled;

    public Audio150783_PlaylistManager() {
        super("Audio150783_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the playlist only when the read succeeds and the data is fresh; otherwise it returns
     * null with the reason left in status: STALE, NOT_FOUND, ERROR_LOADING, or still LOADING when
     * the store reports a cancel.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;

        store = new PlaylistFile();

        if (store != null) {
            try {
                // now is taken before the read, so time spent reading does not count toward the
                // age.
                long now = System.currentTimeMillis();

                store.read(this, filename);

                if (!store.isCancelled() && !store.hasFailed()) {
                    // Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms before now,
                    // age 90,000,000 exceeds maxAge, so the status is STALE and null is returned.
                    // A maxAge of 0 or below turns the check off.
                    long age = now - store.timestamp;

                    // a stored playlist older than maxAge (or dated in the future) is not used
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = store.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (store.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the status persisted by setStatus, so callers need no running service; the result is
     * UNKNOWN when nothing was stored. The stored text must be an enum constant name, since
     * valueOf throws for any other.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = contextWrapper.getSharedPreferences(PREF_PLAYLIST, Context.MODE_PRIVATE);

        if (settings != null && settings.contains(PREF_KEY_STATUS)) {
            status = PlaylistStatus.valueOf(settings.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Succeeds only with a non-null playlist and a non-empty filename, then broadcasts
     * BROADCAST_SAVED with the filename and returns. Bad arguments or an IOException from the
     * write both fall through to ERROR_SAVING and an error broadcast carrying the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Stored in the shared field while status is SAVING, which onDestroy checks so that it
            // leaves this write running.
            store = new PlaylistFile(playlist);

            if (store == null) {
                return;
            }

            try {
                store.write(this, filename);
                // Status is set before the broadcast so receivers that call getStatus already see
                // SAVED.
                setStatus(PlaylistStatus.SAVED);

                Intent playlistSavedBroadcast = new Intent();
                playlistSavedBroadcast.setAction(Audio150783_PlaylistManager.BROADCAST_SAVED);
                playlistSavedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                playlistSavedBroadcast.putExtra(Audio150783_PlaylistManager.EXTRA_FILENAME, filename);

                sendBroadcast(playlistSavedBroadcast);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit() writes synchronously on the calling thread, so getStatus sees the new value before
     * the next step, such as a broadcast, runs.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences settings = getSharedPreferences(PREF_PLAYLIST, Context.MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();

            if (editor != null) {
                editor.putString(PREF_KEY_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The broadcast carries the current status name, so the caller must set status first. Filename
     * and playlist id are added only when non-null; the expand paths pass a null filename.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorBroadcast = new Intent();
        errorBroadcast.setAction(BROADCAST_ERROR);
        errorBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        errorBroadcast.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            errorBroadcast.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            errorBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(errorBroadcast);
    }

    /**
     * All three queries read the persisted status, and EXPANDING makes isExpanding, isLoading and
     * isSaving all return true.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A file operation in progress is cancelled here, except while status is SAVING so a write
        // is not cut off; a pending or running expander is also cancelled.
        if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning())) {
            store.cancelReason = CancelReason.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Dispatches by action; a null intent or an unknown action does nothing. Each branch sets an
     * in-progress status first so the static queries report it while the work runs.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000); //default is 1 day in millisec

                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Any cancel signal takes priority over the load result: the instance flag, a
                    // cancelled store, or a cancelled expander left from an earlier expand.
                    if (cancelled || (store != null && (store.isCancelled())) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        // The reason loadPlaylist left in status, for example STALE or NOT_FOUND,
                        // goes out with this broadcast.
                        Intent playlistNotLoadedBroadcast = new Intent();
                        playlistNotLoadedBroadcast.setAction(BROADCAST_NOT_LOADED);
                        playlistNotLoadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        playlistNotLoadedBroadcast.putExtra(EXTRA_STATUS, status.name());
                        playlistNotLoadedBroadcast.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(playlistNotLoadedBroadcast);
                    } else if (playlist != null) {
                        Intent playlistLoadedBroadcast = new Intent();
                        playlistLoadedBroadcast.setAction(BROADCAST_LOADED);
                        playlistLoadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The playlist is published before the broadcast so receivers that call
                        // getCurrentPlaylist get it.
                        setCurrentPlaylist(playlist);
                        playlistLoadedBroadcast.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(playlistLoadedBroadcast);
                    }
                } else {
                    // A null or empty filename skips the read and is reported as ERROR_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // This local copy shadows the static field for the rest of the branch.
                final Playlist currentPlaylist = getCurrentPlaylist();
                final Playlist expandedPlaylist;
                final String playlistId;

                if (currentPlaylist != null) {
                    playlistId = currentPlaylist.getId();
                    expandedPlaylist = expandTracks(currentPlaylist, intent);
                } else {
                    playlistId = null;
                    expandedPlaylist = null;
                }

                // A cancelled expander wins over any result. With no current playlist, the error
                // carries no playlist id. A cancel before expandTracks began is already reported.
                if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                    // nothing more to tell
                } else if (currentPlaylist != null && expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expandedPlaylist == null) {
                    // Reached with no current playlist, or when expandTracks returned null without
                    // a cancel.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                    setStatus(PlaylistStatus.EXPANDED);

                    if (expandedPlaylist != null) {
                        Intent playlistExpandedBroadcast = new Intent();
                        playlistExpandedBroadcast.setAction(BROADCAST_EXPANDED);
                        playlistExpandedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The current playlist is replaced before the broadcast, so a later
                        // ACTION_SAVE writes the expanded one.
                        setCurrentPlaylist(expandedPlaylist);
                        playlistExpandedBroadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                        sendBroadcast(playlistExpandedBroadcast);
                    }

                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    final boolean save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A null filename passes the empty-string test, so with save set it reaches
                    // savePlaylist, which reports ERROR_SAVING; an empty filename or save false
                    // skips saving.
                    if (!"".equals(filename) && save) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again only for valid arguments; this earlier set covers
                // the invalid case until ERROR_SAVING replaces it.
                setStatus(PlaylistStatus.SAVING);

                Playlist currentPlaylist = getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        // Runs on the main thread as soon as the start request arrives, before the worker takes
        // the intent, so a cancel reaches work already running. It sets the flag, signals the
        // store and expander, then stops the service.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;

            if (store != null) {
                store.cancelReason = CancelReason.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            stopSelf();
        }

        // The cancel intent is still passed on and queued, and onHandleIntent treats it as a
        // no-op.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Copies the current playlist's id, name, description, image, creation time and tracks into a
     * builder, then adds tracks from four string arrays. Returns null when cancelled or when
     * resources are unavailable.
     */
    private Playlist expandTracks(Playlist currentPlaylist, Intent intent) {
        Playlist playlist = null;
        // The flag is read once; a cancel that arrives later reaches the build through
        // expander.cancel() instead.
        boolean canceled = cancelled;

        if (canceled) {
            // Setting CANCELLED_EXPANDING here tells onHandleIntent that this cancel has already
            // been broadcast.
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, currentPlaylist.getId());
        }

        if (!canceled && currentPlaylist != null) {
            Resources resources = getResources();

            if (resources != null) {
                // The builder is stored in the field before building so onStartCommand or
                // onDestroy can cancel it mid-build.
                expander = new PlaylistBuilder(currentPlaylist.getId(), currentPlaylist.getName());

                if (expander != null) {
                    // Each id defaults to 0, which names no resource, and getStringArray throws
                    // Resources.NotFoundException for it, so all four extras must be supplied.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    String[] f = resources.getStringArray(filesResId);
                    String[] t = resources.getStringArray(titlesResId);
                    String[] d = resources.getStringArray(descsResId);
                    String[] tt = resources.getStringArray(trackTypesResId);

                    // The existing tracks are set first, then the four arrays are passed in the
                    // order files, titles, descriptions, track types.
                    playlist = expander.description(currentPlaylist.getDescription())
                            .image(currentPlaylist.getImage())
                            .createdAt(currentPlaylist.getCreatedAt())
                            .tracks(currentPlaylist.getTracks())
                            .addTracks(f, t, d, tt)
                            .build();
                }
            }
        }

        return playlist;
    }
}
