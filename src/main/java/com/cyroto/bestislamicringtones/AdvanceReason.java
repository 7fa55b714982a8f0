/*
 * Tells Playlist.next whether a user or a finished clip moved it.
 */
package com.cyroto.bestislamicringtones;

/**
 * Why a playlist moves on: a user's request, or the end of the clip that was playing.
 */
public enum AdvanceReason {
    MANUAL, COMPLETED
}
