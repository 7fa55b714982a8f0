/*
 * Accepts audio cache broadcasts and acts on none of them, whatever the action or extras; this
 * class never assigns the activity field.
 */
package com.cyroto.bestislamicringtones;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts, holding a reference to the activity.
 */
public class Audio150783_AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio150783 activity;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts are not acted on.
    }
}
