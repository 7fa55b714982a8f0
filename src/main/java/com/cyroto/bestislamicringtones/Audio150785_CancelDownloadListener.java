/*
 * Cancel listener for the dialog that waits on track info. Cancelling it stops the activity's
 * trackInfoTask and clears the pending load and the loading dialogs.
 */
package com.cyroto.bestislamicringtones;

import android.content.DialogInterface;

final class Audio150785_CancelDownloadListener implements DialogInterface.OnCancelListener {
    final  Audio150785 audio;
    Audio150785_CancelDownloadListener( Audio150785 audio) {
        super();
        this.audio = audio;
    }

    @Override
    public final void onCancel( DialogInterface dialog) {
    	// Does nothing without a running trackInfoTask; otherwise the task is cancelled with
    	// interruption and dialog 3 removed.
    	if(audio.trackInfoTask != null) {
    		// cancel(true) lets AsyncTask interrupt the worker thread. trackInfoTask is not set to
    		// null here, so a later cancel cancels the same task again.
    		audio.trackInfoTask.cancel(true);
    		Audio150785.clearPendingLoad(audio);
    		Audio150785.dismissLoadingDialog(audio);
    		audio.removeDialog(3);
    	}
    }
}
