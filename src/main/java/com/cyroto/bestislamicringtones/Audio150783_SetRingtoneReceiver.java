/*
 * Compares each incoming action with SetRingtoneService's success and error actions; the activity
 * is not touched on either path.
 */
package com.cyroto.bestislamicringtones;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for ringtone success and error broadcasts. It keeps a reference to the
 * activity.
 */
public class Audio150783_SetRingtoneReceiver extends BroadcastReceiver {
    final Audio150783 activity;
    
    public Audio150783_SetRingtoneReceiver(Audio150783 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action makes the first equals false, so the error comparison runs and also
        // returns false.
        String action = intent.getAction();
        // Neither the success nor the error result is shown.
        if (!"com.cyroto.bestislamicringtones.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.cyroto.bestislamicringtones.SetRingtoneService.ERROR".equals(action);
        }
    }
}
