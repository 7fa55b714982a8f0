/*
 * The error path for a track info lookup, run as a Runnable; it changes no track fields or flags,
 * only the dialog shown and a toast.
 */
package com.cyroto.bestislamicringtones;

import android.widget.Toast;

final class ShowTrackErrorRunnable implements Runnable {
    final Audio150783 activity;

    ShowTrackErrorRunnable(Audio150783 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // Removes dialog 3 and shows a long toast.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
