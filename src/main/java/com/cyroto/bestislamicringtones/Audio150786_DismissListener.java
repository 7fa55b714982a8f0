/*
 * Cancel listener for the track info dialog: a back press or outside touch only resets the
 * screen's flag that the dialog is showing, leaving the other track info fields as they are.
 */
package com.cyroto.bestislamicringtones;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on cancel; Audio150786_OkClickListener covers the button path.
 */
final class Audio150786_DismissListener implements DialogInterface.OnCancelListener {
    final  Audio150786 activity;

    Audio150786_DismissListener( Audio150786 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onCancel( DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
