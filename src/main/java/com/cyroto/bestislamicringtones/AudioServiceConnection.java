/*
 * Connects Audio150779 to its AudioService: it stores the service, marks it bound and refreshes
 * the controls. It then reconciles playlists, adopting the service's list when it matches or
 * pushing the activity's own when the service has none, and can restore track and playback.
 */
package com.cyroto.bestislamicringtones;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
  final Audio150779 audio;

  AudioServiceConnection(Audio150779 audio) {
    this.audio = audio;
  }

  @Override
  public final void onServiceConnected(ComponentName comp, IBinder binder) {
    // Assumes the binder is a ServiceBinder; any other binder type throws ClassCastException.
    audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
    audio.serviceBound = true;
    Audio150779.updateControls();

    if (audio.playlist != null && audio.audioService != null) {
      Playlist pl = audio.audioService.getPlaylist();

      // A non-empty service playlist that differs from the activity's is left as is: neither list
      // is replaced and prepare is not called.
      if ((pl != null) && (pl.size() != 0)) {
        if (audio.playlist.isSameAs(pl)) {
          audio.playlist = pl;

          audio.audioService.prepare();
          audio.audioService.setRepeatMode(Audio150779.getRepeatMode());

          Audio150779.getRepeatMode();
          
          PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
          if (adapter != null) {
            adapter.setPlaylist(pl);
          }
        }
      } else {
        audio.audioService.setPlaylist(audio.playlist);

        audio.audioService.prepare();
        audio.audioService.setRepeatMode(Audio150779.getRepeatMode());
      }

      Audio150779.getRepeatMode();

      if (audio.restoreOnConnect) {
        audio.restoreTrack();
        audio.restorePlayback();
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName comp) {
    audio.serviceBound = false;
  }
}
