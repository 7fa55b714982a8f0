/*
 * Holds an activity and its scroll view so that a later run can put the view back at the offset
 * the activity kept.
 */
package com.cyroto.bestislamicringtones;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll offset of the track-info view; the horizontal offset is 0.
 */
final class ScrollRunnable implements Runnable {
    final Audio150786 activity;
    final ScrollView scrollView;

    ScrollRunnable(Audio150786 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // trackInfoScrollY is read when the runnable runs, not when it is built, so the latest
        // saved value is used.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
