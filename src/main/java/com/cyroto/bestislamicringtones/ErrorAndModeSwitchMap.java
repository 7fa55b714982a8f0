package com.cyroto.bestislamicringtones;

/**
 * Maps enum ordinals to case numbers 1 to 3 for switches over PlaylistStatus and RepeatMode. A
 * constant missing at runtime throws NoSuchFieldError, which is caught, leaving its slot 0, which
 * matches no case.
 */
final class ErrorAndModeSwitchMap {
    static final int[] PLAYLIST_STATUS = new int[PlaylistStatus.values().length];
    static final int[] REPEAT_MODE;

    static {
        try {
            PLAYLIST_STATUS[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            PLAYLIST_STATUS[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            PLAYLIST_STATUS[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        REPEAT_MODE = new int[RepeatMode.values().length];
        try {
            REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
