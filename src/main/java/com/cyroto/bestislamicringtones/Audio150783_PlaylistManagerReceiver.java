/*
 * Reacts to four playlist manager broadcasts. LOADED and EXPANDED both take the manager's current
 * playlist, copy the activity's repeat and shuffle modes onto it and make it the activity's
 * playlist. They then refresh the list and hand the playlist to the playback service when that
 * service holds no playlist or the same one. LOADED also saves it, and EXPANDED also hides the
 * spinner. NOT_LOADED asks the activity to expand, and ERROR hides the spinner only for an
 * expansion failure.
 */
package com.cyroto.bestislamicringtones;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the activity: it installs loaded or expanded playlists,
 * falls back to expansion when nothing was loaded, and stops the spinner.
 */
public class Audio150783_PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio150783 activity;
    
    public Audio150783_PlaylistManagerReceiver(Audio150783 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action matches none of the constant-first checks, so nothing happens.
        String action = intent.getAction();
        if ("com.cyroto.bestislamicringtones.Audio150783.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Worked out before the playlist is replaced, so it compares the service against the
            // old playlist.
            boolean playNow = activity.audioService != null && 
                (activity.audioService.getPlaylist() == null || 
                 activity.audioService.getPlaylist().isSameAs(activity.playlist));
            
            // The stored repeat and shuffle modes are put back onto the incoming playlist.
            RepeatMode repeatMode = activity.getRepeatMode();
            ShuffleMode shuffleMode = activity.getShuffleMode();
            // A null playlist from the manager leaves the activity's playlist, list and saved copy
            // untouched and starts nothing.
            Playlist playlist = Audio150783_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                
                activity.refreshList(activity.getListView());
                // Loaded playlists are saved again here. Expanded ones are not, because the expand
                // request already asked the manager to save.
                activity.savePlaylist();
                // For example, if the service holds no playlist, playNow is true and the new
                // playlist is pushed and reset. If the service is on an unrelated playlist, or
                // there is no service, it is false and playback is left alone.
                if (playNow) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reset();
                }
            }
        } else if ("com.cyroto.bestislamicringtones.Audio150783.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing usable was loaded, so build the playlist from resources.
            activity.expandPlaylist();
        } else if ("com.cyroto.bestislamicringtones.Audio150783.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Uses the same rule as the loaded case: decided against the playlist about to be
            // replaced, true when the service has no playlist or a matching one.
            boolean playNow =
                activity.audioService != null &&
                (activity.audioService.getPlaylist() == null || 
                 activity.audioService.getPlaylist().isSameAs(activity.playlist));
            
            RepeatMode repeatMode = activity.getRepeatMode();
            ShuffleMode shuffleMode = activity.getShuffleMode();
            Playlist playlist = Audio150783_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                
                activity.refreshList(activity.getListView());
                if (playNow) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reset();
                }
            }
            // Runs even when the manager has no playlist, so the spinner stops after every
            // expansion result.
            activity.hideRefreshProgress();
        } else if ("com.cyroto.bestislamicringtones.Audio150783.PlaylistManager.broadcast.ERROR".equals(action)) {
            String message = intent.getStringExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.STATUS");
            // A missing status extra skips the check and leaves the spinner showing.
            if (message != null) {
                String status = message;
                // The status extra must name a PlaylistStatus constant, or valueOf throws.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                // Only an expansion error stops the refresh spinner.
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
