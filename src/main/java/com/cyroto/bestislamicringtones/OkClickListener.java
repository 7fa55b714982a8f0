package com.cyroto.bestislamicringtones;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on a button press; DismissListener covers cancelling.
 */
final class OkClickListener implements DialogInterface.OnClickListener {
    final Audio150785 audio;
    OkClickListener( Audio150785 audio) {
        super();
        this.audio = audio;
    }

    @Override
    public final void onClick( DialogInterface dialog,  int which) {
        this.audio.showingTrackInfo = false;
    }
}
