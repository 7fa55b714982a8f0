/*
 * A cancel listener: when a load is pending, it interrupts the task, clears the pending load,
 * dismisses the loading dialog and removes dialog 3; with no pending load it does nothing.
 */
package com.cyroto.bestislamicringtones;

import android.content.DialogInterface;

final class CancelLoadOnDismiss implements DialogInterface.OnCancelListener {
    final Audio150783 activity;

    CancelLoadOnDismiss(Audio150783 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.pendingLoadTask != null) {
            activity.pendingLoadTask.cancel(true);
            Audio150783.clearPendingLoad(activity);
            Audio150783.dismissLoadingDialog(activity);
            activity.removeDialog(3);
        }
    }
}
