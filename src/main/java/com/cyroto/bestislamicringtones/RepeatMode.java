/*
 * Lists the repeat modes a player can follow at the end of a clip.
 */
package com.cyroto.bestislamicringtones;

/**
 * What happens when a clip ends. Stored by name under REPEAT_MODE, so the names must not change.
 */
public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
