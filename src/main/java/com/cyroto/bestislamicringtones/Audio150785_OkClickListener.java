/*
 * Button listener that records on the activity that track info is no longer shown.
 */
package com.cyroto.bestislamicringtones;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on a button press; Audio150785_DismissListener covers cancelling.
 */
final class Audio150785_OkClickListener implements DialogInterface.OnClickListener {
    final Audio150785 audio;
    Audio150785_OkClickListener( Audio150785 audio) {
        super();
        this.audio = audio;
    }

    @Override
    public final void onClick( DialogInterface dialog,  int which) {
        // which is not checked, so any button of the dialog resets the flag.
        this.audio.showingTrackInfo = false;
    }
}
