/*
 * One blink step for Audio150786's current time label. It shares blinkVisible and currentTimeView
 * with the activity and its service receiver.
 */
package com.cyroto.bestislamicringtones;

import android.view.View;

/**
 * Toggles the time view between visible and invisible on each run, so repeated posts make it
 * blink.
 */
final class Audio150786_BlinkRunnable implements Runnable {
    final  Audio150786 activity;

    Audio150786_BlinkRunnable( Audio150786 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Does nothing while currentTimeView is null, and blinkVisible is then left unchanged.
        if(this.activity.currentTimeView != null) {
            // nextVisible is the opposite of the phase just applied. Example: with blinkVisible
            // true, the view is shown and false is stored, so the next run hides it.
            boolean nextVisible;
            if(this.activity.blinkVisible) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
                nextVisible = false;
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
                nextVisible = true;
            }

            this.activity.blinkVisible = nextVisible;
        }

    }
}
