/*
 * The activity posts this Runnable to make its current-time view blink. It keeps no state of its
 * own and reads and writes the activity's blinkVisible field, so everything that posts it shares
 * one phase. Nothing here reposts it, so the caller controls the rate and when blinking stops.
 */
package com.cyroto.bestislamicringtones;

import android.view.View;

final class Audio150783_BlinkRunnable implements Runnable {
    final Audio150783 activity;

    Audio150783_BlinkRunnable(Audio150783 activity) {
        this.activity = activity;
    }

    // Toggles the time view's visibility on each run so it blinks.
    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
            // blinkVisible is the blink phase: true shows the view and flips to false, false
            // hides it and flips back. Without a view, nothing changes.
            if (activity.blinkVisible) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
