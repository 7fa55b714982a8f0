/*
 * Stand-in for the outside usage-analytics SDK, which this project does not have: it records and
 * sends nothing.
 */
package com.cyroto.bestislamicringtones;

import android.app.Activity;

final class UsageTracker {
    private UsageTracker() {
    }

    static void init(Activity activity) {
    }
}
