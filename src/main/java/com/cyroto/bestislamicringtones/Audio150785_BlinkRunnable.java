/*
 * Each run advances a two-step blink of Audio150785's current time view. The phase lives in the
 * activity's blinkVisible field, so it carries over between posts.
 */
package com.cyroto.bestislamicringtones;

import android.view.View;

final class Audio150785_BlinkRunnable implements Runnable {
    /**
     * The activity owns both the view and the phase flag.
     */
    final Audio150785 activity;

    Audio150785_BlinkRunnable(Audio150785 activity) {
        this.activity = activity;
    }

    // Toggles the time view's visibility on each run so it blinks.
    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            // blinkVisible is the blink phase: true shows the view and flips to false, false
            // hides it and flips back. Without a view, nothing changes.
            if (activity.blinkVisible) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
