package com.cyroto.bestislamicringtones;

import android.content.DialogInterface;

/**
 * Cancelling the dialog aborts the pending load; with no pending task, nothing happens.
 */
final class CancelLoadOnCancel implements DialogInterface.OnCancelListener {
    final Audio150779 activity;

    CancelLoadOnCancel(Audio150779 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.pendingLoadTask != null) {
            // cancel(true) may interrupt the worker thread if the task is already running.
            activity.pendingLoadTask.cancel(true);
            Audio150779.clearPendingLoad(activity);
            Audio150779.dismissLoadingDialog(activity);
            activity.removeDialog(3);
        }
    }
}
