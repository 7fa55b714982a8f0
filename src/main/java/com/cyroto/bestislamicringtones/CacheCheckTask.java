/*
 * Reconciles the activity's playlist with the audio cache on a background thread. For each item it
 * clears stale cached flags, starts queued downloads on Wi-Fi, and rewrites playback status so
 * only the service's current item shows as playing, streaming or paused. doInBackground reads and
 * writes state shared with the activity and its cache service, and returns whether anything
 * changed; onPostExecute then refreshes the list adapter on the UI thread. The activity field has
 * no constructor and must be assigned before execute, because doInBackground dereferences it at
 * once.
 */
package com.cyroto.bestislamicringtones;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheCheckTask extends AsyncTask {
    Audio150779 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        if (activity.playlist != null && activity.audioCacheService != null) {
            boolean networkAvailable = NetworkStatus.isConnected();
            boolean wifiAvailable = NetworkStatus.isOnWifi();
            if (activity.audioService != null) {
                // An item counts as current only when the activity's playlist is the one the
                // service holds; otherwise the empty item is used, so no entry matches.
                boolean samePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = activity.playlist.size();
                int i = 0;
                while (i < count) {
                    // Cancellation is checked once per item; on cancel the loop breaks and returns
                    // whatever change flag it has built up so far.
                    if (!isCancelled()) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String cacheKey = audioItem.getUri();
                            boolean currentlyPlaying = audioItem.isSameAs(currentItem);
                            if (activity.audioCacheService.contains(cacheKey)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(cacheKey);
                                if (cacheItem.isCached()) {
                                    boolean keepInUse = false;
                                    // A cached flag survives only when the network is up and the
                                    // entry is kept in use; with no network, every cached flag in
                                    // the playlist is cleared.
                                    if (networkAvailable && Audio150779.isKeptInUse(activity, cacheKey)) {
                                        keepInUse = true;
                                    }
                                    if (!keepInUse) {
                                        activity.audioCacheService.setCached(cacheKey, false);
                                        changed = true;
                                    }
                                }
                                CacheStatus status = cacheItem.getStatus();
                                // Queued items start downloading only on Wi-Fi, and only when the
                                // item is downloadable and its type is not local.
                                if (wifiAvailable && status == CacheStatus.QUEUED) {
                                    if (audioItem.isDownloadable() && !audioItem.getType().isLocal()) {
                                        activity.audioCacheService.download(audioItem.getUri(), false, false);
                                    }
                                } else if (status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) {
                                    // Example: the service is streaming item 2 of this same
                                    // playlist while items 1 and 3 still say PLAYING. Items 1 and
                                    // 3 become STOPPED here, and item 2 is set to STREAMING below.
                                    if (!samePlaylist || !currentlyPlaying) {
                                        activity.audioCacheService.setStatus(cacheKey, CacheStatus.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                            // This block does not depend on the contains check above. If the
                            // service is neither playing nor paused, the status is left as set
                            // earlier.
                            if (samePlaylist && currentlyPlaying) {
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
                        i++;
                    } else {
                        break;
                    }
                }
            } else {
                // Without an audio service, only cached flags are reconciled; statuses and
                // downloads are left untouched.
                int count = activity.playlist.size();
                changed = false;
                int i = 0;
                while (i < count) {
                    if (!isCancelled()) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String cacheKey = audioItem.getUri();
                            if (activity.audioCacheService.contains(cacheKey)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(cacheKey);
                                if (cacheItem.isCached()) {
                                    boolean keepInUse = false;
                                    if (networkAvailable && Audio150779.isKeptInUse(activity, cacheKey)) {
                                        keepInUse = true;
                                    }
                                    if (!keepInUse) {
                                        activity.audioCacheService.setCached(cacheKey, false);
                                        changed = true;
                                    }
                                }
                            }
                        }
                        i++;
                    } else {
                        break;
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object param) {
        // The adapter is refreshed only when something changed and the task was not cancelled, so
        // an unchanged cache causes no list redraw.
        boolean changed = ((Boolean) param).booleanValue();
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
