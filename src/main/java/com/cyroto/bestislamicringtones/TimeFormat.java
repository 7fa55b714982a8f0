/*
 * Turns whole seconds into the clock text the screens show.
 */
package com.cyroto.bestislamicringtones;

/**
 * Formats a playback position in seconds as m:ss, or h:mm:ss from an hour on. A negative
 * position, meaning none, is 0:00.
 */
final class TimeFormat {
    private TimeFormat() {
    }

    static String format(int seconds) {
        int s = Math.max(seconds, 0);
        if (s >= 3600) {
            // 3725 seconds gives 3725 / 3600 = 1, 3725 / 60 % 60 = 2 and 3725 % 60 = 5, so
            // "1:02:05"; 65 falls through to the short form as "1:05".
            return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        return String.format("%d:%02d", s / 60, s % 60);
    }
}
