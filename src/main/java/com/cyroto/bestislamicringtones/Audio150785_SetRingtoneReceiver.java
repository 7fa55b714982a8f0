/*
 * BroadcastReceiver for Audio150785 that takes the result broadcasts of SetRingtoneService.
 */
package com.cyroto.bestislamicringtones;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio150785_SetRingtoneReceiver extends BroadcastReceiver {

	final Audio150785 activity;
	
	public Audio150785_SetRingtoneReceiver(Audio150785 activity) {
		this.activity = activity;
	}
	
	/**
	 * Registered for RINGTONE_SET and ERROR from SetRingtoneService; for either action the
	 * activity is left unchanged.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// The action may be null. The constant-first equals calls then return false.
		final String action = intent.getAction();
		if (!"com.cyroto.bestislamicringtones.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.cyroto.bestislamicringtones.SetRingtoneService.ERROR".equals(action);
		}
	}
}
