/*
 * Broadcast receiver for the ringtone service's two outcomes, RINGTONE_SET and ERROR; it holds the
 * screen, but neither branch uses it or reads the intent's extras.
 */
package com.cyroto.bestislamicringtones;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

@SuppressWarnings("deprecation")
public class Audio150786_SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio150786 activity;

    public Audio150786_SetRingtoneReceiver(Audio150786 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Both ringtone results are received but cause no change on this screen.
        String action = intent.getAction();
        // Any other or null action matches neither test and is ignored.
        if ("com.cyroto.bestislamicringtones.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.cyroto.bestislamicringtones.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
