/*
 * Mirrors playback service broadcasts in the Audio150785 screen. State changes redraw the list,
 * position changes move the seek bar and the time label, and errors replace the track title. Every
 * branch requires isPlaylistActive first. seekBar and currentTimeView are read and written
 * directly on the activity, and this receiver and the blink runnable share them.
 */
package com.cyroto.bestislamicringtones;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Audio150785_AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Every UI update goes through this reference, which is fixed at construction.
	 */
	final Audio150785 activity;
	
	public Audio150785_AudioServiceReceiver(Audio150785 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The action may be null. Each comparison puts the constant first, so a null action
		// matches no branch.
		final String action = intent.getAction();
		// Broadcasts are ignored unless the service is playing this activity's playlist, so
		// another playlist's events leave this list untouched.
		if (activity.isPlaylistActive()) {
			if ("com.cyroto.bestislamicringtones.broadcast.STATE_CHANGED".equals(action)) {
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.cyroto.bestislamicringtones.broadcast.POSITION_CHANGED".equals(action)) {
				// Position updates are dropped while seekBar is null, which onStop arranges. secs
				// is the value sent in SEEK_POSITION.
				if (activity.seekBar != null) {
					// The extra defaults to 0, so a broadcast without it sets the seek bar and the
					// label back to the start.
					int secs = intent.getIntExtra("com.cyroto.bestislamicringtones.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(secs);
					// The view is looked up once and cached on the activity. If the layout has no
					// R.id.time_current, it stays null and the lookup repeats on every update.
					if (activity.currentTimeView == null) {
						activity.currentTimeView = (TextView)activity.findViewById(R.id.time_current);
					}
					if (activity.currentTimeView != null) {
						activity.currentTimeView.setText(TimeFormat.format(secs));
					}
				}
			} else if ("com.cyroto.bestislamicringtones.broadcast.ERROR".equals(action)) {
				// The error message replaces the track title; a null message is ignored.
				String message = intent.getStringExtra("com.cyroto.bestislamicringtones.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
