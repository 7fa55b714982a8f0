package com.cyroto.bestislamicringtones;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on cancel; OkClickListenerAlt covers the button path.
 */
final class DismissListenerAlt implements DialogInterface.OnCancelListener {
    final  Audio150786 activity;

    DismissListenerAlt( Audio150786 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onCancel( DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
