/*
 * Turns playback broadcasts into updates on the activity's screen. A state change redraws the
 * list, a position change moves the progress bar and the current-time label, and an error message
 * replaces the track title. The receiver keeps the activity it was built with and reads and writes
 * that activity's fields directly; by default onReceive runs on the main thread. Actions other
 * than these three do nothing.
 */
package com.cyroto.bestislamicringtones;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Handles audio service broadcasts for the activity. Broadcasts are ignored unless the service is
 * playing this screen's playlist.
 */
public class Audio150783_AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Set once by the constructor and never replaced, so each receiver serves exactly one activity
     * instance.
     */
    final Audio150783 activity;
    
    public Audio150783_AudioServiceReceiver(Audio150783 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        BaseAdapter adapter;
        // A null action fails every constant-first equals check, so such a broadcast changes
        // nothing.
        String action = intent.getAction();
        if (activity.isPlayingHere()) {
            if ("com.cyroto.bestislamicringtones.broadcast.STATE_CHANGED".equals(action)) {
                // The cast requires the list adapter to be a BaseAdapter; any other ListAdapter
                // type throws ClassCastException here.
                adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.cyroto.bestislamicringtones.broadcast.POSITION_CHANGED".equals(action)) {
                // Seek updates are dropped while progressBar is null, for example after onStop.
                if (activity.progressBar != null) {
                    // A missing extra yields 0, which moves the bar to the start and formats the
                    // label from 0.
                    int position = 
                        intent.getIntExtra("com.cyroto.bestislamicringtones.extra.SEEK_POSITION", 0);
                    activity.progressBar.setProgress(position);
                    activity.setCurrentTime(TimeFormat.format(position));
                }
            } else if ("com.cyroto.bestislamicringtones.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.cyroto.bestislamicringtones.extra.ERROR_MESSAGE");
                if (message != null) {
                	// The error text replaces the title and is stored as status text, so it
                	// survives recreation.
                	activity.setTrackTitle(message);
                }
            }
        }
    }
}
