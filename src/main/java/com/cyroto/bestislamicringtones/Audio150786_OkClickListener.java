/*
 * Button listener for the track info dialog: every button, whatever its which value, only resets
 * the screen's flag that the dialog is showing.
 */
package com.cyroto.bestislamicringtones;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on a button press; Audio150786_DismissListener covers cancelling.
 */
final class Audio150786_OkClickListener implements DialogInterface.OnClickListener {
    final  Audio150786 activity;

    Audio150786_OkClickListener( Audio150786 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick( DialogInterface dialog,  int which) {
        this.activity.showingTrackInfo = false;
    }
}
