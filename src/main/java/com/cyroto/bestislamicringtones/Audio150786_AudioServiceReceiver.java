/*
 * Reflects playback service broadcasts on the Audio150786 screen. Every branch is gated by
 * isPlayingPlaylist. STATE_CHANGED redraws the list, POSITION_CHANGED moves seekBar and the time
 * label, and ERROR shows its message through showStatus. seekBar and currentTimeView are shared
 * with the activity and its blink runnable.
 */
package com.cyroto.bestislamicringtones;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Audio150786_AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * All UI updates go through this reference, which is fixed at construction.
     */
    final Audio150786 activity;

    public Audio150786_AudioServiceReceiver(Audio150786 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) 
    {
        // The action may be null. Every comparison puts the constant first, so a null action
        // matches nothing.
        String action = intent.getAction();
        // Every broadcast is ignored unless the service is playing this screen's playlist. A state
        // change redraws the rows so the play indicators follow it.
        if (activity.isPlayingPlaylist()) {
            if ("com.cyroto.bestislamicringtones.broadcast.STATE_CHANGED".equals(action)) {
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.cyroto.bestislamicringtones.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates apply only while the seek bar exists; onStop clears it. The
                // time label view is looked up lazily.
                if (activity.seekBar != null) {
                    // The extra defaults to 0, so a broadcast without it moves the seek bar back
                    // to the start.
                    int position = intent.getIntExtra(
                            "com.cyroto.bestislamicringtones.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    if (activity.currentTimeView == null) {
                        // The found view is stored on the activity, so later updates and
                        // Audio150786_BlinkRunnable reuse it. If it is not found, the lookup
                        // repeats next time.
                        activity.currentTimeView = (TextView) activity.findViewById(R.id.time_current);
                    }
                    if (activity.currentTimeView != null) {
                        // The label shows the same value as the seek bar, formatted by TimeFormat.
                        activity.currentTimeView.setText(TimeFormat.format(position));
                    }
                }
            } else if ("com.cyroto.bestislamicringtones.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.cyroto.bestislamicringtones.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.cyroto.bestislamicringtones.broadcast.ERROR".equals(action)) {
                // Error broadcasts show their message as the track status.
                String status = intent.getStringExtra("com.cyroto.bestislamicringtones.extra.ERROR_MESSAGE");
                // A broadcast with no message leaves the status unchanged.
                if (status != null) {
                    activity.showStatus(status);
                }
            }
        } 

    }
}
