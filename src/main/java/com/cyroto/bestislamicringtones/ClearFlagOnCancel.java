/*
 * Runs when the attached dialog is cancelled, setting the activity's trackInfoShown flag to false
 * and doing nothing else.
 */
package com.cyroto.bestislamicringtones;

import android.content.DialogInterface;

final class ClearFlagOnCancel implements DialogInterface.OnCancelListener {
    final Audio150779 activity;

    ClearFlagOnCancel(Audio150779 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.trackInfoShown = false;
    }
}
