/*
 * BroadcastReceiver type tied to Audio150786 through an activity field.
 */
package com.cyroto.bestislamicringtones;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Placeholder receiver for cache broadcasts; onStart registers no instance of it.
 */
public class Audio150786_AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * The field is not final and has no constructor, so only code in the same package can assign
     * it.
     */
    Audio150786 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Cache broadcasts need no handling on this screen.
    }
}
