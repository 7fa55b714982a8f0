package com.cyroto.bestislamicringtones;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service binding, with ready mirroring whether it is connected.
 */
final class Audio150786_CacheServiceConnection implements ServiceConnection {
    final  Audio150786 activity;
    Audio150786_CacheServiceConnection( Audio150786 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final  void onServiceConnected( ComponentName name,  IBinder binder) {
        Audio150786 target = this.activity;
        AudioCacheService service = (AudioCacheService)((ServiceBinder)binder).getService();
        target.cacheService = service;
        this.activity.ready = true;
        // Loading of the saved cache file is queued as soon as the service arrives, after ready is
        // set.
        this.activity.cacheService.queueLoad("Audio150786_cache.dat");
        Audio150786 current = this.activity;
        Audio150786.getCurrentMode();
    }

    @Override
    public final void onServiceDisconnected( ComponentName name) {
        // ready is cleared before resetCacheState runs; cacheService keeps its last reference.
        this.activity.ready = false;
        Audio150786.resetCacheState(this.activity);
        Audio150786 current = this.activity;
        Audio150786.getCurrentMode();
    }
}
