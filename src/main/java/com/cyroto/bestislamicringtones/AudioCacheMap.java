/*
 * In-memory audio cache keyed by clip URI, with JSON as its only stored form. toJson and fromJson
 * serve AudioCacheSaver and AudioCacheLoader, and the Parcelable methods reuse the same JSON so
 * the map can travel in an Intent. Reads of unknown URIs fall back to CacheItem.empty() without
 * adding an entry. Status changes are reported to one listener.
 */
package com.cyroto.bestislamicringtones;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache's entries, kept in memory and written as JSON by AudioCacheSaver. Cached files
 * live in the folder audio of the app's external cache folder. Setting anything on an unknown URI
 * creates its entry. Download tasks change the map from worker threads, so it is synchronized.
 */
final class AudioCacheMap implements AudioCache, Parcelable {
    /**
     * A single shared instance, so whatever is set on it is seen by every holder.
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
    /**
     * At most one listener: setting another replaces it, and null turns notifications off.
     */
    private CacheListener listener;

    @Override
    public synchronized void setListener(CacheListener listener) {
        this.listener = listener;
    }

    /**
     * Unsynchronized helper; its callers already hold the map's lock or, in fromJson, own the map
     * alone.
     */
    private CacheItem entry(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    @Override
    public synchronized boolean contains(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public synchronized boolean isCached(String uri) {
        // An unknown URI answers from CacheItem.empty() instead of adding an entry, so a read
        // never grows the map.
        return getItem(uri).isCached();
    }

    @Override
    public synchronized CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public String getCachePath() {
        return new File(ActivityHooks.getContext().getExternalCacheDir(), "audio").getPath();
    }

    @Override
    public synchronized CacheStatus getStatus(String uri) {
        return getItem(uri).getStatus();
    }

    @Override
    public synchronized String getPath(String uri) {
        // Joins the cache folder and the stored file name with a slash; the name is whatever
        // setFilename stored, not createFilename's output.
        return getCachePath() + "/" + getFilename(uri);
    }

    @Override
    public synchronized void setResult(String uri, int result) {
        entry(uri).result = result;
    }

    @Override
    public synchronized void setStatus(String uri, CacheStatus status) {
        CacheItem item = entry(uri);
        // Setting the same status again is not reported. The listener runs on the setter's thread
        // while the map's lock is held.
        if (item.status != status) {
            item.status = status;
            if (listener != null) {
                listener.onStatusChanged(uri, status);
            }
        }
    }

    @Override
    public synchronized void setResultAndStatus(String uri, int result, CacheStatus status) {
        // The result is written first, so a listener that reads the result on the status change
        // already sees the new value.
        setResult(uri, result);
        setStatus(uri, status);
    }

    @Override
    public synchronized void setCached(String uri, boolean cached) {
        entry(uri).cached = cached;
    }

    @Override
    public synchronized void setFilename(String uri, String filename) {
        entry(uri).filename = filename;
    }

    @Override
    public synchronized String getFilename(String uri) {
        return getItem(uri).filename;
    }

    /**
     * A file name that is safe on any file system and differs for URIs that differ only in their
     * host, port or query: a hash of the URI and the URI's last segment.
     */
    @Override
    public String createFilename(String uri) {
        String path = uri.replaceAll("[?#].*$", "");
        String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        return Integer.toHexString(uri.hashCode()) + "_" + name;
    }

    synchronized JSONObject toJson() throws JSONException {
        JSONArray entries = new JSONArray();
        // Each entry object carries its own uri. The listener is not written, so a map rebuilt
        // from JSON has none.
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            CacheItem item = e.getValue();
            entries.put(new JSONObject().put("uri", e.getKey()).put("filename", item.filename)
                    .put("status", item.status.name()).put("cached", item.cached).put("result", item.result));
        }
        return new JSONObject().put("entries", entries);
    }

    /**
     * Throws JSONException, or IllegalArgumentException for an unknown status, when the text is
     * not a cache map.
     */
    static AudioCacheMap fromJson(JSONObject json) throws JSONException {
        AudioCacheMap map = new AudioCacheMap();
        JSONArray entries = json.getJSONArray("entries");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            // A uri repeated in the array reuses its entry, so the later fields overwrite the
            // earlier ones; a missing key or wrong type throws JSONException.
            CacheItem item = map.entry(entry.getString("uri"));
            item.filename = entry.getString("filename");
            item.status = CacheStatus.valueOf(entry.getString("status"));
            item.cached = entry.getBoolean("cached");
            item.result = entry.getInt("result");
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        try {
            // The whole map travels as one JSON string, which createFromParcel parses back.
            out.writeString(toJson().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            try {
                return fromJson(new JSONObject(in.readString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
