/*
 * Contract for the audio cache keyed by clip URI. Readers ask whether a URI has an entry and
 * whether its file is complete, and writers set each field separately or set result and status
 * together.
 */
package com.cyroto.bestislamicringtones;

/**
 * The audio cache: one entry per clip URI, with the file it is cached in, its status, whether the
 * file is complete, and the clip's saved playback position (its result).
 */
interface AudioCache {
    void setListener(CacheListener listener);

    boolean contains(String uri);

    boolean isCached(String uri);

    CacheItem getItem(String uri);

    String getCachePath();

    CacheStatus getStatus(String uri);

    String getPath(String uri);

    void setResult(String uri, int result);

    void setStatus(String uri, CacheStatus status);

    void setResultAndStatus(String uri, int result, CacheStatus status);

    void setCached(String uri, boolean cached);

    void setFilename(String uri, String filename);

    String getFilename(String uri);

    /**
     * Only derives a name; setFilename is what stores a name for a URI.
     */
    String createFilename(String uri);
}
