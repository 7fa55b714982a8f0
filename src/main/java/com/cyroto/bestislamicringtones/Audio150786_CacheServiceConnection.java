/*
 * ServiceConnection for Audio150786. On connect it stores the AudioCacheService from the binder,
 * marks it bound and queues a load of this screen's own cache file. On disconnect it clears the
 * flag and resets the activity's cache state.
 */
package com.cyroto.bestislamicringtones;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service binding, with cacheServiceBound mirroring whether it is connected.
 */
final class Audio150786_CacheServiceConnection implements ServiceConnection {
    final  Audio150786 activity;
    Audio150786_CacheServiceConnection( Audio150786 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final  void onServiceConnected( ComponentName name,  IBinder binder) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService. Any other binder
        // throws ClassCastException.
        this.activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.activity.cacheServiceBound = true;
        // Loading of the saved cache file is queued as soon as the service arrives, after
        // cacheServiceBound is set.
        this.activity.cacheService.queueLoad("Audio150786_cache.dat");
        // getCurrentMode runs after both connect and disconnect, once the binding state has been
        // updated.
        Audio150786.getCurrentMode();
    }

    @Override
    public final void onServiceDisconnected( ComponentName name) {
        // cacheServiceBound is cleared before resetCacheState runs; cacheService keeps its last
        // reference.
        this.activity.cacheServiceBound = false;
        Audio150786.resetCacheState(this.activity);
        Audio150786.getCurrentMode();
    }
}
