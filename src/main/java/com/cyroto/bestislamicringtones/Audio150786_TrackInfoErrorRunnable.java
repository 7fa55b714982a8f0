/*
 * Failure path of a track info request: when run, it closes dialog 3 and tells the user by toast,
 * leaving the trackInfo fields and the showing flag unchanged.
 */
package com.cyroto.bestislamicringtones;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
final class Audio150786_TrackInfoErrorRunnable implements Runnable {
    final  Audio150786 activity;

    Audio150786_TrackInfoErrorRunnable( Audio150786 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
