package com.cyroto.bestislamicringtones;

final class Audio150783_BlinkRunnable implements Runnable {
    final Audio150783 activity;

    Audio150783_BlinkRunnable(Audio150783 activity) {
        this.activity = activity;
    }

    // Toggles the time view's visibility on each run so it blinks.
    @Override
    public final void run() {
        boolean z = true;
        if (activity.timeCurrentView != null) {
            // isLoading doubles as the blink phase: true shows the view and flips to false, false
            // hides it and flips back. Without a view, nothing changes.
            if (activity.isLoading) {
                activity.timeCurrentView.setVisibility(0);
            } else {
                activity.timeCurrentView.setVisibility(4);
            }
            Audio150783 audio150783 = activity;
            if (activity.isLoading) {
                z = false;
            }
            audio150783.isLoading = z;
        }
    }
}
