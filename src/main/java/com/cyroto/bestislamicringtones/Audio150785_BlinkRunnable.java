package com.cyroto.bestislamicringtones;

final class Audio150785_BlinkRunnable implements Runnable {
    final Audio150785 activity;

    Audio150785_BlinkRunnable(Audio150785 activity) {
        this.activity = activity;
    }

    // Toggles the time view's visibility on each run so it blinks.
    @Override
    public final void run() {
        boolean z = true;
        if (activity.currentTimeView != null) {
            // expanded doubles as the blink phase: true shows the view and flips to false, false
            // hides it and flips back. Without a view, nothing changes.
            if (activity.expanded) {
                activity.currentTimeView.setVisibility(0);
            } else {
                activity.currentTimeView.setVisibility(4);
            }
            Audio150785 audio150785 = activity;
            if (activity.expanded) {
                z = false;
            }
            audio150785.expanded = z;
        }
    }
}
