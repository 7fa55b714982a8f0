package com.cyroto.bestislamicringtones;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Maps FileDownloader broadcasts onto cache statuses and ignores URIs the map does not contain.
 * Uses service.cache without a null check, and onDestroy unregisters this receiver before nulling
 * the map.
 */
public class AudioCacheService_FileDownloaderReceiver extends BroadcastReceiver {
    private final AudioCacheService service;

    public AudioCacheService_FileDownloaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if ("com.cyroto.bestislamicringtones.FileDownloader.broadcast.DOWNLOADING".equals(intentAction)) {
            String uri = intent.getStringExtra("com.cyroto.bestislamicringtones.extra.FROM_URI");
            if (uri != null
                    && uri.length() > 0
                    && service.cache.contains(uri)
                    ) {
                String localPath = intent.getStringExtra("com.cyroto.bestislamicringtones.extra.TO_PATH");
                // Moves the item out of the QUEUED status set by download().
                service.cache.setStatus(uri, CacheStatus.DOWNLOADING);
                service.broadcastDownloading(uri, localPath);
            }
        }
        if ("com.cyroto.bestislamicringtones.FileDownloader.broadcast.DOWNLOADED".equals(intentAction)) {
            String uri = intent.getStringExtra("com.cyroto.bestislamicringtones.extra.FROM_URI");
            if (uri != null
                    && uri.length() > 0
                    && service.cache.contains(uri)
                    ) {
                String localPath = intent.getStringExtra("com.cyroto.bestislamicringtones.extra.TO_PATH");
                // Marked cached before the status becomes DOWNLOADED.
                service.cache.setCached(uri, true);
                service.cache.setStatus(uri, CacheStatus.DOWNLOADED);
                boolean autoplay = intent.getBooleanExtra("com.cyroto.bestislamicringtones.extra.AUTOPLAY", false);
                service.broadcastDownloaded(uri, localPath, autoplay);
            }
        } else if ("com.cyroto.bestislamicringtones.FileDownloader.broadcast.CANCELLED".equals(intentAction)) {
            String uri = intent.getStringExtra("com.cyroto.bestislamicringtones.extra.FROM_URI");
            if (uri != null
                    && uri.length() > 0
                    && service.cache.contains(uri)
                    ) {
                // Only the status changes, and no AudioCache broadcast is sent here.
                service.cache.setStatus(uri, CacheStatus.CANCELLED);
            }
        } else if ("com.cyroto.bestislamicringtones.FileDownloader.broadcast.ERROR".equals(intentAction)) {
            String uri = intent.getStringExtra("com.cyroto.bestislamicringtones.extra.FROM_URI");
            if (uri != null
                    && uri.length() > 0
                    && service.cache.contains(uri)
                    ) {
                // The ERROR status is set before either error broadcast goes out.
                service.cache.setStatus(uri, CacheStatus.ERROR);
                String message = intent.getStringExtra("com.cyroto.bestislamicringtones.extra.ERROR_MESSAGE");
                if (message != null
                        && message.length() > 0
                        ) {
                    service.broadcastFileError(message);
                } else {
                    service.broadcastError();
                }
            }
        }
    }
}
