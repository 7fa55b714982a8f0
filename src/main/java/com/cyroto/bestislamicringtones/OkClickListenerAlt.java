package com.cyroto.bestislamicringtones;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on a button press; DismissListenerAlt covers cancelling.
 */
final class OkClickListenerAlt implements DialogInterface.OnClickListener {
    final  Audio150786 activity;

    OkClickListenerAlt( Audio150786 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick( DialogInterface dialog,  int which) {
        this.activity.showingTrackInfo = false;
    }
}
