/*
 * A click on any button of the attached dialog, whatever index is passed, sets the activity's
 * showingTrackInfo flag to false.
 */
package com.cyroto.bestislamicringtones;

import android.content.DialogInterface;

final class ClearFlagOnConfirm implements DialogInterface.OnClickListener {
    final Audio150783 activity;

    ClearFlagOnConfirm(Audio150783 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface di, int i) {
        activity.showingTrackInfo = false;
    }
}
