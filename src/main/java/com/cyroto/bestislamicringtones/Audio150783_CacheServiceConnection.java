/*
 * Holds the activity passed in and writes its audioCacheService and audioCacheBound fields; the
 * refresh task in this package skips all cache work while audioCacheService is null.
 */
package com.cyroto.bestislamicringtones;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect, the cache service queues a load of this activity's own cache file; on disconnect,
 * the activity's cache state is reset.
 */
final class Audio150783_CacheServiceConnection implements ServiceConnection {
    final Audio150783 activity;

    Audio150783_CacheServiceConnection(Audio150783 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
        // throw.
        activity.audioCacheService = (AudioCacheService)((ServiceBinder) service).getService();
        activity.audioCacheBound = true;
        // Each activity passes its own file name, so cache data stays separate.
        activity.audioCacheService.queueLoad("Audio150783_cache.dat");
        Audio150783.getCurrentMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The flag is cleared before resetCacheState runs, so the reset already sees the service
        // as unbound.
        activity.audioCacheBound = false;
        Audio150783.resetCacheState(activity);
        Audio150783.getCurrentMode();
    }
}
