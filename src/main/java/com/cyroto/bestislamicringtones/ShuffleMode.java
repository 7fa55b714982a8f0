/*
 * Names the two play orders: one track after another, or shuffled.
 */
package com.cyroto.bestislamicringtones;

/**
 * The order a playlist is played in.
 */
public enum ShuffleMode {
    SEQUENTIAL, SHUFFLE
}
