/*
 * Holds one reading of a stream server's status as immutable values: parse turns the raw page into
 * an instance, and empty() supplies a single placeholder for when nothing could be read.
 */
package com.cyroto.bestislamicringtones;

/**
 * A stream server's status line: CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,
 * UNIQUELISTENERS,BITRATE,SONGTITLE. A status of 0 means the stream is down. The screens recognise
 * "no status" by identity with empty().
 */
final class ShoutcastInfo {
    /**
     * There is only one such instance, so comparing a result with == against empty() tells the
     * placeholder apart from a real reading whose fields are also zero.
     */
    private static final ShoutcastInfo EMPTY = new ShoutcastInfo(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    ShoutcastInfo(int currentListeners, int status, int peakListeners, int maxListeners,
                   int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    static ShoutcastInfo empty() {
        return EMPTY;
    }

    /**
     * Parses the text of a status page; markup around the line is ignored. Throws
     * IllegalArgumentException when there is no status line.
     */
    static ShoutcastInfo parse(String page) {
        // Tags are stripped first, and the split limit of 7 keeps commas inside the song title, so
        // "<body>3,1,10,32,5,128,Artist, Song</body>" gives six numbers and the title "Artist,
        // Song".
        String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
        // Fewer than seven fields means there is no status line; an empty page also fails here,
        // because it splits into a single field.
        if (fields.length < 7) {
            throw new IllegalArgumentException("Not a status line: " + page);
        }
        // A field that is not a number throws NumberFormatException, which is an
        // IllegalArgumentException, so callers handle it the same way as a missing line.
        return new ShoutcastInfo(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6].trim());
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    int getStatus() {
        return status;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    int getBitrate() {
        return bitrate;
    }

    String getSongTitle() {
        return songTitle;
    }
}
