/*
 * Static tables filled once at class initialization, indexed by ordinal; each of the three named
 * constants per enum gets a case number, and every other slot keeps 0.
 */
package com.cyroto.bestislamicringtones;

/**
 * Lookup tables from enum ordinal to a fixed case number 1 to 3, used to branch on PlaylistStatus
 * and RepeatMode.
 */
final class RepeatModeSwitchMap {
    static final int[] PLAYLIST_STATUS = new int[PlaylistStatus.values().length];
    static final int[] REPEAT_MODE;

    static {
        // If a constant is absent at runtime, the error is swallowed and that slot stays 0, so
        // class initialization still succeeds.
        try {
            PLAYLIST_STATUS[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            PLAYLIST_STATUS[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            PLAYLIST_STATUS[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Sized from values().length, so every ordinal of the runtime enum is a valid index.
        REPEAT_MODE = new int[RepeatMode.values().length];
        try {
            REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
