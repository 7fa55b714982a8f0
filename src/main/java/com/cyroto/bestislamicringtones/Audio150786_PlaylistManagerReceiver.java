/*
 * Reacts to the playlist manager's broadcasts for the playlist screen. A loaded or expanded
 * playlist becomes the activity's playlist, takes on the saved repeat and shuffle modes, is synced
 * and redrawn in the list, and is handed to the player service when that service was following the
 * old list. A failed load starts an expansion, whose result comes back here as PLAYLIST_EXPANDED
 * or as ERROR. The expansion paths are the ones that end the progress spinner, and saved notices
 * are ignored.
 */
package com.cyroto.bestislamicringtones;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

@SuppressWarnings("deprecation")
public class Audio150786_PlaylistManagerReceiver extends BroadcastReceiver
{
    /**
     * The screen whose playlist, list view and service this receiver reads and replaces; every
     * branch acts on it directly.
     */
    final Audio150786 activity;

    public Audio150786_PlaylistManagerReceiver(Audio150786 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {

        // A null or unknown action matches no branch, because each test calls equals on the
        // constant.
        String action = intent.getAction();
        if ("com.cyroto.bestislamicringtones.Audio150786.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // Computed before activity.playlist is replaced, because it compares against the old
            // playlist. It is also true when the service has no playlist at all.
            boolean hadTrack = ((activity.audioService != null) &&
                       ((activity.audioService.getPlaylist() == null) || 
                        activity.audioService.getPlaylist().isSameAs(activity.playlist)));
            // The persisted repeat and shuffle modes override whatever the loaded playlist
            // carried.
            RepeatMode repeatMode = activity.getRepeatMode();
            ShuffleMode shuffleMode = activity.getShuffleMode();
            // When the manager has no current playlist, the branch changes nothing: no sync,
            // redraw, save or handover.
            Playlist p = Audio150786_PlaylistManager.getCurrentPlaylist();
            if (p != null) {
                activity.playlist = p;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.updateList(activity.getListView());

                // A loaded playlist is saved again, while an expanded one is not, because
                // SAVE_AFTER_EXPANDING already wrote it.
                activity.savePlaylist();

                // Example: the service plays from a list that isSameAs the screen's old one, so it
                // is given the new list and reset. A service following some other list keeps it,
                // and a null service is never touched.
                if (hadTrack) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reset();
                }
            }
        } else if ("com.cyroto.bestislamicringtones.Audio150786.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No usable saved playlist, so it is rebuilt from resources.
            activity.expandPlaylist();
        } else if ("com.cyroto.bestislamicringtones.Audio150786.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same handover check as PLAYLIST_LOADED, taken before the playlist field is replaced.
            boolean hadTrack = ((activity.audioService != null) &&
                       ((activity.audioService.getPlaylist() == null) || 
                        activity.audioService.getPlaylist().isSameAs(activity.playlist)));
            RepeatMode repeatMode = activity.getRepeatMode();
            ShuffleMode shuffleMode = activity.getShuffleMode();
            Playlist p = Audio150786_PlaylistManager.getCurrentPlaylist();
            if (p != null) {
                activity.playlist = p;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.updateList(activity.getListView());

                if (hadTrack) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reset();
                }
            }
            // The spinner is hidden even when no expanded playlist was published.
            activity.hideProgress();
        } else if ("com.cyroto.bestislamicringtones.Audio150786.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.cyroto.bestislamicringtones.Audio150786.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            // A missing status extra leaves the spinner as it is.
            String msg = intent.getStringExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.STATUS");
            if (msg != null) {
                // valueOf throws for a status name that is not a PlaylistStatus constant. Only
                // ERROR_EXPANDING hides the spinner.
                PlaylistStatus status = PlaylistStatus.valueOf(msg);
                switch (status) {
                case ERROR_EXPANDING :
                    activity.hideProgress();
                    break;
                }
            }
        }
    }
}
