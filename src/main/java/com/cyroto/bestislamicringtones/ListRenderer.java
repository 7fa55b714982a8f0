/*
 * Keeps a reference to a blink runnable supplied at construction.
 */
package com.cyroto.bestislamicringtones;

/**
 * Holds the runnable that makes a screen's time label blink.
 */
final class ListRenderer {
    private final Runnable blink;

    ListRenderer(Runnable blink) {
        this.blink = blink;
    }
}
