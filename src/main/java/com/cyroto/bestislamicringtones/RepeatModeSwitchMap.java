package com.cyroto.bestislamicringtones;

/**
 * Lookup tables from enum ordinal to a fixed case number 1 to 3, used to branch on PlaylistError
 * and RepeatMode.
 */
final class RepeatModeSwitchMap {
    static final int[] $SwitchMap$com$cyroto$bestislamicringtones$PlaylistError = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$cyroto$bestislamicringtones$RepeatMode;

    static {
        // Each entry has its own guard, so a missing constant leaves its slot at 0 instead of
        // failing class initialisation.
        try {
            $SwitchMap$com$cyroto$bestislamicringtones$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$cyroto$bestislamicringtones$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$cyroto$bestislamicringtones$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Sized from values(), so a constant with no assignment below still gets a slot, holding
        // 0.
        $SwitchMap$com$cyroto$bestislamicringtones$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$cyroto$bestislamicringtones$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$cyroto$bestislamicringtones$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$cyroto$bestislamicringtones$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
