/*
 * Tells a playlist file read whether it has been stopped.
 */
package com.cyroto.bestislamicringtones;

/**
 * Why a playlist file operation stopped early; NONE while it has not been cancelled.
 */
public enum CancelReason {
    NONE, CANCELLED
}
