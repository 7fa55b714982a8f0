/*
 * Tracks the activity's binding to the cache service. Connecting stores the service and sets
 * cacheServiceBound; disconnecting clears that flag and hands control to the activity.
 */
package com.cyroto.bestislamicringtones;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio150779_CacheServiceConnection implements ServiceConnection {
  final Audio150779 audio;

  Audio150779_CacheServiceConnection(Audio150779 audio) {
    this.audio = audio;
  }

  @Override
  public final void onServiceConnected(ComponentName comp, IBinder binder) {
    // The binder must be a ServiceBinder whose getService returns an AudioCacheService, or these
    // casts throw ClassCastException.
    audio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
    audio.cacheServiceBound = true;

    // Loading of the cache file is queued as soon as the service binds.
    audio.audioCacheService.queueLoad("Audio150779_cache.dat");

    Audio150779.getRepeatMode();
  }

  @Override
  public final void onServiceDisconnected(ComponentName comp) {
    audio.cacheServiceBound = false;

    // The bound flag is already false when onCacheServiceLost runs.
    audio.onCacheServiceLost();

    Audio150779.getRepeatMode();
  }
}
