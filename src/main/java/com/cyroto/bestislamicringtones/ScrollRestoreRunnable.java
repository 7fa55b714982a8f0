/*
 * When run, scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY; the offset is
 * read at run time, not at construction.
 */
package com.cyroto.bestislamicringtones;

import android.widget.ScrollView;

final class ScrollRestoreRunnable implements Runnable {
    final Audio150779 activity;
    final ScrollView scrollView;

    ScrollRestoreRunnable(Audio150779 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
