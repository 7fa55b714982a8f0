/*
 * Runs off the main thread through AsyncTask. It reads the activity's playlist, cache service and
 * playback service, and writes cache flags and statuses back into the cache service item by item.
 * Without a playback service it only clears cache flags; with one, it also starts queued downloads
 * on Wi-Fi, stops stale playing states and marks the service's current track. The Boolean result
 * reaches onPostExecute on the main thread, which redraws the list only when something changed.
 */
package com.cyroto.bestislamicringtones;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings each playlist item's cache flag and status in line with network
 * state and the service's current track; the result says whether to redraw.
 */
final class Audio150783_CacheRefreshTask extends AsyncTask {
    /**
     * This class never sets this field; it must point at the activity before execute, because
     * doInBackground dereferences it at once.
     */
    Audio150783 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        // Missing playlist or cache service: no work, result false.
        if (activity.playlist == null || activity.audioCacheService == null) {
            return new Boolean(false);
        }
        boolean changed = false;
        // Network state is read once per run, so every item in this pass is judged against the
        // same snapshot.
        boolean hasInternet = NetworkStatus.isConnected();
        boolean isWifi = NetworkStatus.isOnWifi();
        if (activity.audioService != null) {
            boolean activePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
            // When the service holds another playlist, activeItem is AudioItem.empty(), and the
            // status checks below also require activePlaylist, so no item of this screen is marked
            // as the current track.
            AudioItem activeItem = activePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
            int itemCount = activity.playlist.size();
            for (int index = 0; index < itemCount; index++) {
                // Cancellation is checked before each item; changes already made are kept and
                // reported.
                if (isCancelled()) {
                    break;
                }
                AudioItem item = activity.playlist.getItem(index);
                if (item != null) {
                    // Cache entries are keyed by item URI, so items sharing a URI share one flag
                    // and status.
                    String cacheKey = item.getUri();
                    boolean activeItemForKey = item.isSameAs(activeItem);
                    if (activity.audioCacheService.contains(cacheKey)) {
                        CacheItem cacheItem = activity.audioCacheService.getItem(cacheKey);
                        // A cached flag stays only when there is network access and isKeptInUse
                        // agrees; offline, every one is cleared.
                        if (cacheItem.isCached() && !(hasInternet && activity.isCached(cacheKey))) {
                            // For example, being online while activity.isCached(key) returns false
                            // clears the flag just as being offline does, and either case marks
                            // the run as changed.
                            activity.audioCacheService.setCached(cacheKey, false);
                            changed = true;
                        }
                        // The status is read once, before any setStatus below, so the stale-state
                        // check uses the value this item had at the start of the pass.
                        CacheStatus currentCacheStatus = cacheItem.getStatus();
                        // Downloads of queued, cacheable, non-local items start only on Wi-Fi.
                        if (isWifi && currentCacheStatus == CacheStatus.QUEUED) {
                            if (item.isDownloadable() && !item.getType().isLocal()) {
                                activity.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if ((currentCacheStatus == CacheStatus.PLAYING || currentCacheStatus == CacheStatus.STREAMING) && (!activePlaylist || !activeItemForKey)) {
                            // Stale PLAYING or STREAMING states on non-current items become
                            // STOPPED before the current track is set below.
                            activity.audioCacheService.setStatus(cacheKey, CacheStatus.STOPPED);
                            changed = true;
                        }
                    }
                    // Applied whether or not the key is cached; when the service neither plays nor
                    // pauses, the status stays as it is.
                    if (activePlaylist && activeItemForKey) {
                        // For example, if the service is streaming this item the status becomes
                        // STREAMING, and a paused service gives PAUSED. Either way changed is set
                        // on every pass while this item is current, even if the status already
                        // matched, so the list redraws after each run.
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.audioCacheService.setStatus(cacheKey, CacheStatus.STREAMING);
                                changed = true;
                            } else {
                                activity.audioCacheService.setStatus(cacheKey, CacheStatus.PLAYING);
                                changed = true;
                            }
                        } else if (activity.audioService.isPaused()) {
                            activity.audioCacheService.setStatus(cacheKey, CacheStatus.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            // No playback service: only cached flags are checked.
            int itemCount = activity.playlist.size();
            for (int i = 0; i < itemCount; i++) {
                if (isCancelled()) {
                    break;
                }
                AudioItem item = activity.playlist.getItem(i);
                if (item != null) {
                    String cacheKey = item.getUri();
                    if (activity.audioCacheService.contains(cacheKey)) {
                        CacheItem cacheItem = activity.audioCacheService.getItem(cacheKey);
                        if (cacheItem.isCached() && !(hasInternet && activity.isCached(cacheKey))) {
                            activity.audioCacheService.setCached(cacheKey, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        // A cancelled run still returns the changes made so far, but AsyncTask calls onCancelled
        // instead of onPostExecute then, so they are not redrawn.
        return new Boolean(changed);
    }

    /**
     * Empty, so a cancelled run leaves the list as it is.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The cast matches doInBackground, which always returns a Boolean.
        boolean changed = ((Boolean) result).booleanValue();
        // Cancelled or unchanged runs skip the adapter refresh.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
