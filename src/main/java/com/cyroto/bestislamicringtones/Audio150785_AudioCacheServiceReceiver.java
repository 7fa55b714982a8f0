/*
 * BroadcastReceiver type tied to Audio150785 through an activity field that code in the same
 * package can assign.
 */
package com.cyroto.bestislamicringtones;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps an activity field, but onReceive takes no action for any intent.
 */
public class Audio150785_AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio150785 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
