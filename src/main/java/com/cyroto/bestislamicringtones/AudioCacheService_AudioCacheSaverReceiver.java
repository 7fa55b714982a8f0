package com.cyroto.bestislamicringtones;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheSaver results for savingFilename only. Saved, cancelled and error each end the
 * save and then start any load queued by queueLoad, so a failed save does not block that load.
 */
public class AudioCacheService_AudioCacheSaverReceiver extends BroadcastReceiver {
    private final AudioCacheService service;

    public AudioCacheService_AudioCacheSaverReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if ("com.cyroto.bestislamicringtones.AudioCacheSaver.broadcast.SAVED".equals(intentAction)) {
            String filename = intent.getStringExtra("com.cyroto.bestislamicringtones.extra.FILENAME");
            if (filename != null
                    && filename.equals(service.savingFilename)
                    ) {
                service.broadcastSaved(filename);
                service.saving = false;
                service.savingFilename = "";

                if (service.pendingLoad != null
                        && service.pendingLoad.length() > 0) {
                    service.startLoad(service.pendingLoad);
                    // Cleared even when startLoad declines, for example when that name is already
                    // loading.
                    service.pendingLoad = "";
                }
            }
        }
        else if ("com.cyroto.bestislamicringtones.AudioCacheSaver.broadcast.CANCELLED".equals(intentAction)) {
            String filename = intent.getStringExtra("com.cyroto.bestislamicringtones.extra.FILENAME");
            if (filename != null
                    && filename.equals(service.savingFilename)
                    ) {
                service.broadcastCancelled(filename);
                service.saving = false;
                service.savingFilename = "";

                if (service.pendingLoad != null
                        && service.pendingLoad.length() > 0) {
                    service.startLoad(service.pendingLoad);
                    service.pendingLoad = "";
                }
            }
        }
        else if ("com.cyroto.bestislamicringtones.AudioCacheSaver.broadcast.ERROR".equals(intentAction)) {
            String filename = intent.getStringExtra("com.cyroto.bestislamicringtones.extra.FILENAME");
            if (filename != null
                    && filename.equals(service.savingFilename)
                    ) {
                service.broadcastError();
                service.saving = false;
                service.savingFilename = "";

                if (service.pendingLoad != null
                        && service.pendingLoad.length() > 0) {
                    service.startLoad(service.pendingLoad);
                    service.pendingLoad = "";
                }
            }
        }
    }
}
