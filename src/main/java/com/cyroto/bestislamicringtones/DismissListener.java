package com.cyroto.bestislamicringtones;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on cancel; OkClickListener covers the button path.
 */
final class DismissListener implements DialogInterface.OnCancelListener {
    final  Audio150785 audio;

    DismissListener( Audio150785 audio) {
        super();
        this.audio = audio;
    }

    @Override
    public final void onCancel( DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
