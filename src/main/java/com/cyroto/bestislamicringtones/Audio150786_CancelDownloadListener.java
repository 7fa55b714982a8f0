/*
 * Cancel handler for the dialog shown while a track info request runs: it stops that request and
 * clears the screen's loading state.
 */
package com.cyroto.bestislamicringtones;

import android.content.DialogInterface;

final class Audio150786_CancelDownloadListener implements DialogInterface.OnCancelListener {
    /**
     * The screen whose task and dialogs this listener acts on; set once at construction.
     */
    final  Audio150786 activity;
    Audio150786_CancelDownloadListener( Audio150786 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onCancel( DialogInterface dialog) {
        // Does nothing without a running infoTask; otherwise the task is cancelled with
        // interruption, then dialog 3 is removed.
        if(this.activity.infoTask != null) {
            this.activity.infoTask.cancel(true);
            Audio150786.clearPendingLoad(this.activity);
            Audio150786.dismissLoadingDialog(this.activity);
            this.activity.removeDialog(3);
        }

    }
}
