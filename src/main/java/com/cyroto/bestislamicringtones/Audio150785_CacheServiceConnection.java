/*
 * ServiceConnection that publishes the bound AudioCacheService on the activity and keeps
 * audioCacheBound in step with the binding.
 */
package com.cyroto.bestislamicringtones;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect, the cache service queues a load of this activity's own cache file; on disconnect,
 * the activity's cache state is reset.
 */
final class Audio150785_CacheServiceConnection implements ServiceConnection {
    final Audio150785 activity;

    Audio150785_CacheServiceConnection(Audio150785 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService. Any other
        // binder throws ClassCastException.
        activity.audioCacheService = (AudioCacheService)((ServiceBinder) service).getService();
        activity.audioCacheBound = true;
        activity.audioCacheService.queueLoad("Audio150785_cache.dat");
        Audio150785.getCurrentMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.audioCacheBound = false;
        // audioCacheService is not cleared here, so it still refers to the last connected instance
        // after a disconnect.
        Audio150785.resetCacheState(activity);
        Audio150785.getCurrentMode();
    }
}
