package com.cyroto.bestislamicringtones;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheLoader results. Only a FILENAME equal to loadingFilename is acted on, and
 * stale or foreign results are ignored. Every matched outcome clears the loading state.
 */
public class AudioCacheService_AudioCacheLoaderReceiver extends BroadcastReceiver {
    private final AudioCacheService service;

    public AudioCacheService_AudioCacheLoaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if ("com.cyroto.bestislamicringtones.AudioCacheLoader.broadcast.LOADED".equals(intentAction)) {
            String filename = intent.getStringExtra("com.cyroto.bestislamicringtones.extra.FILENAME");
            if (filename != null
                    && filename.equals(service.loadingFilename)
                    ) {
                // The loaded file becomes the save target for queueLoad and onDestroy.
                service.pendingSave = filename;
                // The parcelled map replaces the service's map entirely, including entries changed
                // while loading.
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.cyroto.bestislamicringtones.extra.AUDIO_CACHE");

                if (filename.equals(service.pendingLoad)) {
                    service.pendingLoad = "";
                }

                // The new map has no listener yet, because the one from onCreate stayed on the old
                // map.
                service.cache.setListener(new CacheServiceListener(service));
                service.broadcastLoaded(filename);
                service.loading = false;
                service.loadingFilename = "";
            }
        } else if ("com.cyroto.bestislamicringtones.AudioCacheLoader.broadcast.CANCELLED".equals(intentAction)) {
            String filename = intent.getStringExtra("com.cyroto.bestislamicringtones.extra.FILENAME");
            if (filename != null
                    && filename.equals(service.loadingFilename)
                    ) {
                service.broadcastCancelled(filename);
                service.loading = false;
                service.loadingFilename = "";
            }
        } else if ("com.cyroto.bestislamicringtones.AudioCacheLoader.broadcast.ERROR".equals(intentAction)) {
            String filename = intent.getStringExtra("com.cyroto.bestislamicringtones.extra.FILENAME");
            if (filename != null
                    && filename.equals(service.loadingFilename)
                    ) {
                service.broadcastError();
                service.loading = false;
                service.loadingFilename = "";
            }
        }
    }
}
