/*
 * Runnable for the failure path of a track info request.
 */
package com.cyroto.bestislamicringtones;

import android.widget.Toast;

/**
 * Closes dialog 3 and tells the user the track info could not be fetched.
 */
final class Audio150785_TrackInfoErrorRunnable implements Runnable {
    final  Audio150785 audio;

    Audio150785_TrackInfoErrorRunnable( Audio150785 audio) {
        super();
        this.audio = audio;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        // Toast.show needs a thread with a Looper, so this is posted to the activity's UI thread.
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
