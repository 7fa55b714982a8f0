/*
 * Reads the player type and the repeat mode from two different preference stores and turns each
 * stored name back into its enum constant.
 */
package com.cyroto.bestislamicringtones;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the default shared preferences and in the screens' shared file.
 */
final class PodcastPreferences {
    private PodcastPreferences() {
    }

    /**
     * STREAM is the default before a choice is made; valueOf throws IllegalArgumentException if
     * the stored name is not a PlayerType constant.
     */
    static PlayerType getPlayerType(Context context) {
        return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("PLAYER_TYPE", PlayerType.STREAM.name()));
    }

    /**
     * The repeat mode the screens store under REPEAT_MODE; OFF before one is chosen.
     */
    static RepeatMode getRepeatMode(Context context) {
        return RepeatMode.valueOf(context
                .getSharedPreferences("com.cyroto.bestislamicringtones.SoundBoardActivity", Context.MODE_PRIVATE)
                .getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }
}
