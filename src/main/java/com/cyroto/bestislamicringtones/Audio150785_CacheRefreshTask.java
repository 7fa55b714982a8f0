/*
 * AsyncTask that walks the activity's playlist off the UI thread. For each item it compares the
 * cache entry with the network state, the files on disk and the playback service, then corrects
 * the cached flags and statuses through activity.audioCacheService. doInBackground does all the
 * reading and writing and returns whether anything was corrected. onPostExecute then redraws the
 * list on the UI thread. With a playback service, the current item's status is also taken from the
 * service. Without one, only cached flags are checked.
 */
package com.cyroto.bestislamicringtones;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over the playlist that brings cache flags and track states in line with the
 * network and the playback service; the result says whether the list needs redrawing.
 */
final class Audio150785_CacheRefreshTask extends AsyncTask {
    /**
     * Must be set before execute, because doInBackground reads it without a null check.
     */
    Audio150785 activity;
    @Override
    protected final Object doInBackground(Object[] params) {
        // This flag accumulates over the whole pass, so any single correction makes the result
        // true.
        boolean changed = false;
        // Without a playlist or a cache service nothing is checked and the result is false.
        if(this.activity.playlist != null && this.activity.audioCacheService != null) {
            // Network state is sampled once per pass, so a change during the loop is seen only on
            // the next run.
            boolean connected = NetworkStatus.isConnected();
            boolean onWifi = NetworkStatus.isOnWifi();
            AudioItem currentItem;
            if(this.activity.audioService != null) {
                boolean samePlaylist;
                // PLAYING, STREAMING and PAUSED are only set on items when the service is playing
                // this same playlist.
                samePlaylist = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
                if(samePlaylist) {
                    currentItem = this.activity.audioService.getCurrentItem();
                } else {
                    // Used in place of a current item when the service holds a different playlist.
                    currentItem = AudioItem.empty();
                }

                // count is read once and items are fetched by index. A null entry is skipped
                // without ending the loop.
                int count = this.activity.playlist.size();
                int index = 0;
                changed = false;

                // Cancellation is checked per item, so a cancelled pass stops early and changes
                // already made stay applied.
                while(index < count && !this.isCancelled()) {
                    AudioItem item = this.activity.playlist.getItem(index);
                    if(item != null) {
                        String url = item.getUri();
                        // isCurrent decides below whether a PLAYING or STREAMING status survives
                        // and whether the service's state is copied onto this item.
                        boolean isCurrent = item.isSameAs(currentItem);
                        if(this.activity.audioCacheService.contains(url)) {
                            // When the network is down, every cached entry is unmarked whatever
                            // isCachedFile would report.
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(url);
                            // a cached entry whose file can no longer be used is marked as not cached
                            if(cacheItem.isCached() && !(connected && this.activity.isCachedFile(url))) {
                                this.activity.audioCacheService.setCached(url, false);
                                changed = true;
                            }

                            CacheStatus state = cacheItem.getStatus();
                            // Queued items are downloaded only on Wi-Fi, and never for local
                            // sources or items that are not downloadable.
                            if(onWifi && state == CacheStatus.QUEUED) {
                                if(item.isDownloadable() && !item.getType().isLocal()) {
                                    // Both trailing flags are passed as false. Only the download
                                    // is requested: no status is changed here and changed stays
                                    // false, so a download request alone does not redraw the list.
                                    this.activity.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if((state == CacheStatus.PLAYING || state == CacheStatus.STREAMING) && (!samePlaylist || !isCurrent)) {
                                this.activity.audioCacheService.setStatus(url, CacheStatus.STOPPED);
                                changed = true;
                            }
                        }

                        // The current item follows the service; when it is neither playing nor
                        // paused its state is left as set above.
                        if(samePlaylist && isCurrent) {
                            // isPlaying is checked before isPaused. A service reporting both would
                            // mark the item PLAYING or STREAMING.
                            if(this.activity.audioService.isPlaying()) {
                                if(this.activity.audioService.isStreaming()) {
                                    // These writes set changed even when the status already
                                    // matches. While the current item plays, every pass therefore
                                    // returns true and the list is redrawn.
                                    this.activity.audioCacheService.setStatus(url, CacheStatus.STREAMING);
                                    changed = true;
                                } else {
                                    this.activity.audioCacheService.setStatus(url, CacheStatus.PLAYING);
                                    changed = true;
                                }
                            } else if(this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setStatus(url, CacheStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }

                    ++index;
                }
            } else {
                // Without a playback service only the cached flags are checked and track states
                // are left untouched.
                int count = this.activity.playlist.size();
                int index = 0;
                changed = false;

                while(index < count && !this.isCancelled()) {
                    AudioItem item = this.activity.playlist.getItem(index);
                    if(item != null) {
                        String url = item.getUri();
                        if(this.activity.audioCacheService.contains(url)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(url);
                            if(cacheItem.isCached() && !(connected && this.activity.isCachedFile(url))) {
                                this.activity.audioCacheService.setCached(url, false);
                                changed = true;
                            }
                        }
                    }

                    ++index;
                }
            }
        } else {
            changed = false;
        }

        // Boxed because AsyncTask passes the result as an Object from the background thread to the
        // UI thread.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // doInBackground always returns a non-null Boolean, so unboxing here cannot meet null.
        boolean changed = ((Boolean)result).booleanValue();
        // Redraws only when something changed and the task was not cancelled.
        if(!this.isCancelled() && changed) {
            // The list adapter is cast to BaseAdapter; null means no list is attached yet.
            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }
}
