/*
 * Stand-in for the outside analytics SDK, which this project does not have: analytics are never
 * enabled.
 */
package com.cyroto.bestislamicringtones;

final class Analytics {
    private Analytics() {
    }

    static boolean isEnabled() {
        return false;
    }
}
