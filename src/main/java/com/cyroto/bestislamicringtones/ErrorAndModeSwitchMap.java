package com.cyroto.bestislamicringtones;

/**
 * Maps enum ordinals to case numbers 1 to 3 for switches over ServiceError and RepeatMode. A
 * constant missing at runtime throws NoSuchFieldError, which is caught, leaving its slot 0, which
 * matches no case.
 */
final class ErrorAndModeSwitchMap {
    static final int[] $SwitchMap$com$cyroto$bestislamicringtones$ServiceError = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$cyroto$bestislamicringtones$RepeatMode;

    static {
        try {
            $SwitchMap$com$cyroto$bestislamicringtones$ServiceError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$cyroto$bestislamicringtones$ServiceError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$cyroto$bestislamicringtones$ServiceError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$cyroto$bestislamicringtones$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$cyroto$bestislamicringtones$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$cyroto$bestislamicringtones$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$cyroto$bestislamicringtones$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
