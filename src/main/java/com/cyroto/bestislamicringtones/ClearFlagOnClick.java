/*
 * A click on any button of the attached dialog, whatever index is passed, sets the activity's
 * trackInfoShown flag to false.
 */
package com.cyroto.bestislamicringtones;

import android.content.DialogInterface;

final class ClearFlagOnClick implements DialogInterface.OnClickListener {
    final Audio150779 activity;

    ClearFlagOnClick(Audio150779 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface di, int i) {
        activity.trackInfoShown = false;
    }
}
