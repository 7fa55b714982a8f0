/*
 * When the attached dialog is cancelled with a load pending, interrupts the task with
 * cancel(true), refreshes and resets the activity's track info, and removes dialog 3; otherwise it
 * does nothing.
 */
package com.cyroto.bestislamicringtones;

import android.content.DialogInterface;

final class CancelLoadOnCancel implements DialogInterface.OnCancelListener {
    final Audio150779 activity;

    CancelLoadOnCancel(Audio150779 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.pendingLoadTask != null) {
            activity.pendingLoadTask.cancel(true);
            activity.updateTrackInfoView();
            activity.resetTrackInfo();
            activity.removeDialog(3);
        }
    }
}
