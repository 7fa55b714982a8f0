/*
 * Handles Audio150785_PlaylistManager broadcasts. A loaded or expanded playlist is fetched from
 * the manager, gets the activity's current repeat and shuffle modes, is synced into the playback
 * service and shown in the list. A missing saved playlist triggers expandPlaylist, and an
 * expansion error hides the refresh spinner. syncAudioService maps the service's current track
 * onto the new playlist before the list is redrawn, so the playing row stays marked.
 */
package com.cyroto.bestislamicringtones;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives playlist manager broadcasts and updates the activity's playlist
 * and list view.
 */
public class Audio150785_PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Audio150785 activity;

	public Audio150785_PlaylistManagerReceiver(Audio150785 activity) {
		this.activity = activity;
	}
	
	/**
	 * Brings the service onto the activity's playlist. If the two differ but share an identity,
	 * the service's current item is found in the new playlist. The lookup tries its index first,
	 * then item equality, then uri. A result of -1 leaves the activity's index unchanged. A
	 * playlist with a different identity leaves the service untouched. The play order is copied
	 * from the service.
	 */
	private static void syncAudioService(Audio150785 activity, Playlist activityPlaylist) {
		// Both the service and the target playlist must exist, otherwise nothing is touched.
		if (activity.audioService != null && activityPlaylist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			// With no service playlist, the comparison and the play-order copy are skipped and the
			// activity playlist is installed directly below.
			if (servicePlaylist != null) {
				Playlist.touch();
				// Equal playlists skip the index lookup. Unequal ones are remapped only when
				// isSameAs holds.
				if (!servicePlaylist.isEqualTo(activity.playlist)) {
					if (servicePlaylist.isSameAs(activityPlaylist)) {
						// Find the service's current item in the new playlist.
						int serviceIndex = servicePlaylist.getCurrentIndex();
        				
						// The stored index is trusted only if it still holds the item the service
						// is playing. Example: if index 4 holds a different item than
						// getCurrentItem, the lookup below runs.
						if (serviceIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(serviceIndex), activity.audioService.getCurrentItem())) {
							AudioItem serviceAudioItem = activity.audioService.getCurrentItem();
							if (serviceAudioItem != null) {
								// indexOf matches the item itself and indexOfUri matches its uri,
								// so a different item object with the same uri is still found.
								serviceIndex = activityPlaylist.indexOf(serviceAudioItem);
        						if (serviceIndex == -1) {
        							serviceIndex = activityPlaylist.indexOfUri(serviceAudioItem.getUri());
        						}
        					} else {
        						serviceIndex = -1;
        					}
						}
        				if (activityPlaylist.isValidIndex(serviceIndex)) {
        					activityPlaylist.setCurrentIndex(serviceIndex);
        				}
					} else {
						return;
					}
				}
				// Play order is copied only when the service already had a playlist.
				activityPlaylist.setPlayOrder(activity.audioService.getPlayOrder());
			}
			activity.audioService.setPlaylist(activityPlaylist);
			// Here and in onReceive, reset is always called right after setPlaylist.
			activity.audioService.reset();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.cyroto.bestislamicringtones.Audio150785.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before activity.playlist is replaced, so it compares against the
			// previous playlist. A service with no playlist counts as active.
			boolean playlistIsActive = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
			// Both modes are read before activity.playlist is replaced.
			RepeatMode repeatMode = activity.getRepeatMode();
			ShuffleMode shuffleMode = activity.getShuffleMode();
			Playlist playlist = Audio150785_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				// The activity's current repeat and shuffle modes are applied on top of the loaded
				// playlist.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				syncAudioService(this.activity, activity.playlist);
				activity.updateListView(activity.getListView());
				// Only a loaded playlist is saved here. The expand request already asks the
				// manager to save.
				activity.savePlaylist();
				// Example: if the service was already on the old playlist, it is given the new
				// playlist twice, once through syncAudioService and again here, with a reset each
				// time.
				if (playlistIsActive) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
			}
		} else if ("com.cyroto.bestislamicringtones.Audio150785.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist is available, so it is rebuilt from the resource arrays.
			activity.expandPlaylist();
		} else if ("com.cyroto.bestislamicringtones.Audio150785.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// This branch follows the LOADED branch, except that nothing is saved and the spinner
			// is hidden afterwards.
			boolean playlistIsActive = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			ShuffleMode shuffleMode = activity.getShuffleMode();
			Playlist playlist = Audio150785_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				syncAudioService(activity, activity.playlist);
				activity.updateListView(activity.getListView());
				if (playlistIsActive) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
			}
			// The spinner is hidden whether or not a playlist came back.
			activity.hideRefreshProgress();
		} else if ("com.cyroto.bestislamicringtones.Audio150785.PlaylistManager.broadcast.ERROR".equals(action)) {
			// A missing status extra ends handling without any change.
			String statusString = intent.getStringExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws IllegalArgumentException for an unknown status name. Only
				// ERROR_EXPANDING causes any action.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
