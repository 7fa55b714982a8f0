/*
 * Receives the result of FileDeleteTask on the main thread and updates the service's cache entry
 * for the URI.
 */
package com.cyroto.bestislamicringtones;

/**
 * Applies the outcome of deleting a cached file: the entry is no longer cached and a DELETED
 * broadcast goes out, or an ERROR names the file that could not be deleted.
 */
final class DeleteTaskCallback {
    private final AudioCacheService service;
    private final String uri;
    private final String path;

    DeleteTaskCallback(AudioCacheService service, String uri, String path) {
        this.service = service;
        this.uri = uri;
        this.path = path;
    }

    void onDeleteFinished(boolean deleted) {
        if (deleted) {
            // The entry is uncached and set to READY before DELETED goes out, so receivers already
            // see the new state; a failed delete leaves the entry unchanged.
            service.setCached(uri, false);
            service.setStatus(uri, CacheStatus.READY);
            service.broadcastDeleted(uri, path);
        } else {
            service.broadcastErrorMessage(path, "Unable to delete " + path);
        }
    }
}
