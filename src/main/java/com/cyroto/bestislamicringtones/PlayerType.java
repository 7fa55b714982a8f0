/*
 * Presentation modes for the player; streaming is the only one.
 */
package com.cyroto.bestislamicringtones;

/**
 * How the player is presented to the user.
 */
public enum PlayerType {
    STREAM
}
