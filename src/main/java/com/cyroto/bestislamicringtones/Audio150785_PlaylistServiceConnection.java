/*
 * ServiceConnection that publishes the bound AudioService on the activity and then decides which
 * playlist instance both sides share. If the service's playlist is non-empty and matches, it is
 * used; if the service has none or an empty one, the activity's is used. In both cases the service
 * is prepared and given the current repeat mode. Once a playlist is settled, a track waiting on
 * pendingAutoPlay is started.
 */
package com.cyroto.bestislamicringtones;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the activity's playback service reference and reconciles the playlist the service holds
 * with the activity's own.
 */
final class Audio150785_PlaylistServiceConnection implements ServiceConnection {
    final Audio150785 activity;

    Audio150785_PlaylistServiceConnection(Audio150785 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioService. Any other binder
        // throws ClassCastException.
        activity.audioService = (AudioService)((ServiceBinder) service).getService();
        activity.serviceBound = true;
        Audio150785.refreshPlaybackState();
        // Without an activity playlist only the binding is recorded, and pendingAutoPlay is left
        // untouched.
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // Example: a service playlist with 0 items counts as empty, so the activity's playlist
            // replaces it even if isSameAs would hold.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // A non-empty service playlist that matches is adopted, so the activity, adapter
                // and service share one instance; one that doesn't match is left alone.
                if (activity.playlist.isSameAs(servicePlaylist)) {
                    activity.playlist = servicePlaylist;
                    activity.audioService.prepare();
                    activity.audioService.setRepeatMode(Audio150785.getCurrentMode());
                    Audio150785.getCurrentMode();
                    // The adapter is cast to PlaylistAdapter, so an adapter of another type throws
                    // ClassCastException.
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // A missing or empty service playlist is replaced with the activity's.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.prepare();
                activity.audioService.setRepeatMode(Audio150785.getCurrentMode());
            }
            Audio150785.getCurrentMode();
            // When pendingAutoPlay is set, the pending track plays once the service is set up, then
            // the flag is cleared.
            if (activity.pendingAutoPlay) {
                Audio150785.playPendingTrack(activity);
                Audio150785.clearPendingAutoPlay(activity);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; audioService keeps its reference.
        activity.serviceBound = false;
    }
}
