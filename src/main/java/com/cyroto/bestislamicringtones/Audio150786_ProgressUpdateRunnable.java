/*
 * One step of the playback progress loop. When the service is bound, it either updates the seek
 * bar and time label or, without a seek bar, hands over to refreshPlaybackState. With no service
 * it does nothing and the loop stops.
 */
package com.cyroto.bestislamicringtones;

/**
 * Periodic UI tick that copies the service's playback position onto the seek bar and the time
 * label.
 */
final class Audio150786_ProgressUpdateRunnable implements Runnable {
    final  Audio150786 activity;
    Audio150786_ProgressUpdateRunnable( Audio150786 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        if(this.activity.audioService != null) {
            if(this.activity.seekBar != null) {
                int position = this.activity.audioService.getPosition();
                // A position of -1 means none is available, so the label shows "0:00" instead of a
                // formatted time.
                if(position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormat.format(position));
                } else {
                    // The -1 is still passed to setProgress, where the progress bar clamps it so
                    // the bar shows its start.
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }

                // Reschedules itself every second only while playing, so the loop ends once
                // playback pauses or stops.
                if(this.activity.audioService.isPlaying()) {
                    // Posts the activity's shared refreshRunnable, not this instance, on the seek
                    // bar's handler.
                    this.activity.seekBar.postDelayed(this.activity.refreshRunnable, 1000L);
                }
            } else {
                Audio150786.refreshPlaybackState();
            }
        }

    }
}
