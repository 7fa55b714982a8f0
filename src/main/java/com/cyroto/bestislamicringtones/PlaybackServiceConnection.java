/*
 * When the audio service binds, this stores the service on the activity, marks it bound and
 * refreshes the playback state. It then reconciles playlists: a matching non-empty service
 * playlist replaces the activity's, while a null or empty one is replaced by the activity's. Any
 * pending auto-play runs last.
 */
package com.cyroto.bestislamicringtones;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
    final Audio150786 activity;
    PlaybackServiceConnection(Audio150786 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final  void onServiceConnected( ComponentName name,  IBinder binder) {
        // The cast expects the binder to be a ServiceBinder; any other binder type throws
        // ClassCastException here.
        this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.activity.serviceBound = true;
        Audio150786.refreshPlaybackState();
        // With no activity playlist, neither reconciliation nor the pending auto-play happens.
        if(this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            if(servicePlaylist != null && servicePlaylist.size() != 0) {
                // A non-empty service playlist that does not match leaves both playlists and the
                // adapter unchanged, but the auto-play below still runs.
                if(this.activity.playlist.isSameAs(servicePlaylist)) {
                    // The activity adopts the service's instance so both share one playlist
                    // object, and the adapter is pointed at it.
                    this.activity.playlist = servicePlaylist;
                    this.activity.audioService.prepare();
                    this.activity.audioService.setRepeatMode(Audio150786.getCurrentMode());
                    Audio150786.getCurrentMode();
                    PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
                    if(adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // The service had nothing to play, so it takes the activity's playlist and is
                // prepared with the current repeat mode.
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.prepare();
                this.activity.audioService.setRepeatMode(Audio150786.getCurrentMode());
            }

            Audio150786.getCurrentMode();
            // The pending auto-play runs only after the playlist has been settled above.
            if(this.activity.pendingAutoPlay) {
                Audio150786.playPendingTrack(this.activity);
                Audio150786.clearPendingAutoPlay(this.activity);
            }

        }
    }

    @Override
    public final  void onServiceDisconnected( ComponentName name) {
        // Only the flag is cleared; the stored service reference is not touched.
        this.activity.serviceBound = false;
    }
}
