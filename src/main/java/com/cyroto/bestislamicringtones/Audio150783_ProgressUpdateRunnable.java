/*
 * Polls the playback service for the current position and shows it on the activity's progress bar
 * and time label, reposting activity.updateRunnable while the service is playing. With no service
 * nothing happens and nothing is rescheduled.
 */
package com.cyroto.bestislamicringtones;

final class Audio150783_ProgressUpdateRunnable implements Runnable {
    final Audio150783 activity;

    Audio150783_ProgressUpdateRunnable(Audio150783 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.progressBar != null) {
                int currentPos = activity.audioService.getPosition();
                // A position of -1 shows 0:00; the bar itself still receives -1.
                if (currentPos != -1) {
                    activity.progressBar.setProgress(currentPos);
                    activity.setCurrentTime(TimeFormat.format(currentPos));
                } else {
                    activity.progressBar.setProgress(currentPos);
                    activity.setCurrentTime("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    // Reschedules itself every 1000 ms only while playing, so updates stop on
                    // pause or stop.
                    activity.progressBar.postDelayed(activity.updateRunnable, 1000);
                }
            } else {
                // Without a progress bar, playback state is refreshed instead and nothing is
                // rescheduled.
                Audio150783.refreshPlaybackState();
            }
        }
    }
}
