/*
 * OnCancelListener that records on the activity that track info is no longer shown once the dialog
 * is cancelled.
 */
package com.cyroto.bestislamicringtones;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on cancel; Audio150785_OkClickListener covers the button path.
 */
final class Audio150785_DismissListener implements DialogInterface.OnCancelListener {
    final  Audio150785 audio;

    Audio150785_DismissListener( Audio150785 audio) {
        super();
        this.audio = audio;
    }

    @Override
    public final void onCancel( DialogInterface dialog) {
        // Only the flag changes here. Closing the dialog on cancel is left to the framework.
        this.audio.showingTrackInfo = false;
    }
}
