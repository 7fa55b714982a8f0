/*
 * Forwards every status change unchanged to AudioCacheService.broadcastStatusChange, joining the
 * cache map to the service.
 */
package com.cyroto.bestislamicringtones;

/**
 * Announces the cache map's status changes as AudioCache STATUS_CHANGE broadcasts.
 */
final class CacheServiceListener implements CacheListener {
    private final AudioCacheService service;

    CacheServiceListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String uri, CacheStatus status) {
        service.broadcastStatusChange(uri, status);
    }
}
