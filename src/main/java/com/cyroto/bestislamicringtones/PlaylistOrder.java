/*
 * Lists the track orders a playlist can use; MANUAL is the only one.
 */
package com.cyroto.bestislamicringtones;

/**
 * MANUAL keeps the tracks in the order of the resource arrays.
 */
public enum PlaylistOrder {
    MANUAL
}
