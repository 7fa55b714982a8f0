/*
 * Shows a fixed set of audio clips as a list screen, plays them through a bound audio service, and
 * lets the user set a clip as ringtone, notification or alarm sound, share it, or view its track
 * info. The playlist is either built straight from resource arrays or, when those arrays make it
 * expandable, requested from a playlist manager service that loads, expands and saves it and
 * answers by broadcast. onStart binds the audio service and registers three receivers, and onStop
 * saves the playlist, unbinds and unregisters them. Helper objects and the static methods at the
 * end reach back into package-private fields such as audioService, playlist and pendingTrackItem.
 * Track info goes through two managed dialogs: the progress dialog starts a background loader, and
 * the info dialog shows the trackInfo fields that setTrackInfo fills.
 */
package com.cyroto.bestislamicringtones;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio150785 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Shared style lookup; onCreate asks it whether the "classic" style applies when setting up
	 * the action bar.
	 */
	private static StyleLookup themeHelper = new StyleLookup();
    /**
     * Keys under which onSaveInstanceState stores UI state and onCreate reads it back after the
     * activity is recreated.
     */
    private static final String LAST_BAD7_HTML = "LastBad7Html";
    /**
     * File name handed to the playlist manager for every load, expand and save request, so all
     * three act on the same saved playlist.
     */
    private static final String SAVED_PLAYLIST = "Audio150785_playlist.json";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String STATUS_TEXT = "StatusText";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

	/**
	 * Folder id given to PlaylistBuilder both when building from resources and when building the
	 * playlist to expand.
	 */
	private static final String PLAYLIST_ID = "Audio150785/playlist_617193_617121_150785";
	
	/**
	 * Passed to the playlist manager as the maximum age of a saved playlist: 1000 * 60 * 60 * 24 =
	 * 86,400,000 ms.
	 */
	private static final long REFRESH_INTERVAL_MILLISECS = 1000L * 60 * 60 * 24; // 24 hours

	/**
	 * Dialog ids for showDialog, onCreateDialog and onPrepareDialog.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int GETTING_TRACK_INFO_DIALOG = 3;

	/**
	 * Context menu group ids. onContextItemSelected picks the action by group, while the menu item
	 * id carries the row position.
	 */
	private static final int RINGTONE_MENU_GROUP = 1;
	private static final int NOTIFICATION_MENU_GROUP = 2;
	private static final int ALARM_MENU_GROUP = 3;
	private static final int SHARE_MENU_GROUP = 4;
	private static final int TRACK_INFO_MENU_GROUP = 6;
	private static final int DELETE_FILE_MENU_GROUP = 19;
	private static final int REFRESH_FILE_MENU_GROUP = 18;
	private static final int STOP_MENU_GROUP = 17;
	private static final int PAUSE_MENU_GROUP = 16;
	private static final int CACHE_FILE_AND_PLAY_MENU_GROUP = 15;
	private static final int PLAY_MENU_GROUP = 14;
	private static final int CACHE_FILE_MENU_GROUP = 12;
	private static final int CACHE_MENU_GROUP = 11;
	private static final int DELETE_MENU_GROUP = 13;
	
	/**
	 * Returned by refreshPlaybackState.
	 */
	private static boolean debug = true;

    /**
     * Null until onCreate builds it from resources or the playlist manager provides it; most
     * methods check it first and show error_no_playlist otherwise.
     */
    Playlist playlist;

    /**
     * Read from PodcastPreferences in each onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;
    /**
     * Null until the service connection sets it, and cleared again in onDestroy; most uses check
     * for null before calling it.
     */
    AudioService audioService;

    /**
     * Clip whose track info is being fetched. It is saved under GETTING_TRACK_INFO, so a recreated
     * screen can show the progress dialog again and restart the lookup.
     */
    AudioItem pendingTrackItem;
	/**
	 * The running info loader; onDestroy cancels it, and clearPendingLoad and postTrackInfo drop
	 * it when done.
	 */
	ExpandTask trackInfoTask;
	private View trackInfoView;
    /**
     * Restored from saved state; onPrepareDialog fills the info view only while this is true, and
     * onSaveInstanceState saves the scroll offset only then.
     */
    boolean showingTrackInfo;
    /**
     * Vertical scroll offset of the info dialog, captured in onSaveInstanceState and reset to 0 by
     * prepareTrackView for new info.
     */
    int trackInfoScrollY;
    /**
     * Texts shown in the info dialog; a null or empty one hides its heading, divider and text
     * view.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Last stream URI whose info was fetched, compared by hasNewHtml. Being volatile, a write from
     * any thread is seen by the next read.
     */
    volatile String lastHtml;

    /**
     * True when a refresh spinner was asked for before the refresh menu item existed;
     * onCreateOptionsMenu shows the spinner then.
     */
    private boolean refreshInProgress;
	/**
	 * Whether the options menu keeps the refresh item; it is set only for an expandable playlist.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshItem;
	/**
	 * True when the resource arrays need the playlist manager to expand them; it decides loading,
	 * saving on stop and reloading on restart.
	 */
	private boolean playlistExpandable;
	/**
	 * List view state carried from onSaveInstanceState or onRestoreInstanceState to the next
	 * onResume, which applies it once and clears it.
	 */
	private Parcelable listState;
	/**
	 * Set by onRetainNonConfigurationInstance, which runs when the activity is being recreated, so
	 * onDestroy keeps playback going in that case.
	 */
	private boolean configChanging;
	
	/**
	 * Feature switches: each one controls whether the context menu offers the action and whether
	 * onContextItemSelected carries it out.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item.
	 */
	private boolean shareMenuEnabled = true;

	/**
	 * Looked up on first use by setCurrentTime and cached.
	 */
	TextView currentTimeView;
	SeekBar seekBar;
	private TextView trackTitleView;
	private ImageView artworkView;
	private String statusText;
	/**
	 * Added to each list row position to get a playlist index; with offset 0, row 3 is playlist
	 * item 3.
	 */
	private int listOffset;
	/**
	 * Display rotation seen in onCreate; -1 until then. onPause compares it with the current
	 * rotation.
	 */
	private int lastRotation = -1;
	private ListRenderer listRenderer = new ListRenderer(new Audio150785_BlinkRunnable(this));
	/**
	 * Cancelled and dropped in onStop.
	 */
	private Audio150785_CacheRefreshTask metadataTask;
	boolean audioCacheBound;
	ExpandTask playlistLoader;
	int themeId = -1;
	/**
	 * Each receiver is non-null only while registered; onStart registers it once and onStop
	 * unregisters it and sets it back to null.
	 */
	private Audio150785_AudioServiceReceiver audioServiceReceiver;
	/**
	 * Bound cache service, or null; when null, the cache actions fall back to starting
	 * AudioCacheService with an intent.
	 */
	AudioCacheService audioCacheService;
	private Audio150785_SetRingtoneReceiver setRingtoneReceiver;
	private Audio150785_PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Created once and reused, so each new repeat-mode message replaces the text of the same
	 * toast.
	 */
	private Toast statusToast = null;
	/**
	 * Created on the thread that constructs the activity, so runnables posted to it run on the UI
	 * thread.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * serviceBound marks a live binding and bindRequested a bind already sent. Together they stop
	 * onStart and playTrack from binding twice, and onStop unbinds if either is set.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Cleared in onCreate; updateListView uses it to start the first clip once and then clears it.
	 */
	boolean pendingAutoPlay;
	boolean blinkVisible = false;
	
	/**
	 * Connection used for every bind and unbind of the audio service.
	 */
	private ServiceConnection audioConnection = new Audio150785_PlaylistServiceConnection(this);

	private ServiceConnection cacheConnection = new Audio150785_CacheServiceConnection(this);
	
	/**
	 * Runnable that moves the progress display forward while a clip plays.
	 */
	Runnable updateTask = new ProgressTickRunnable(this);

    /**
     * Builds the share text "title (artist, album, publisher)" and appends the uri when the
     * item asks for it. Empty parts are skipped along with their commas. For example,
     * title "T" with only artist "A" and publisher "C" gives "T (A, C)". An item with no title
     * falls back to its uri, without the parts. The result is always wrapped in the listening_to
     * string.
     */
    private String describeItem(AudioItem item) {
    	// A null item leaves the result empty, so the message is listening_to with an empty
    	// argument.
    	String result = "";
    	if (item != null) {
    		result = item.getTitle();
    		if (result == null || result.length() <= 0) {
	    		String uri = item.getUri();
	        	if (uri != null && uri.length() > 0) {
	        		result = item.getUri();
	        	} else {
	        		result = "";
	        	}
    		} else {
	    		String artist = item.getArtist();
	    		String album = item.getAlbum();
	    		String publisher = item.getPublisher();
	    		boolean haveArtist = artist != null && artist.length() > 0;
	    		boolean haveAlbum = album != null && album.length() > 0;
	    		boolean havePublisher = publisher != null && publisher.length() > 0;
	    		if (haveArtist || haveAlbum || havePublisher) {
	    			StringBuffer textBuffer = new StringBuffer();
	    			textBuffer.append(result).append(" (");
	    			if (haveArtist) {
	    				textBuffer.append(artist);
	    				if (haveAlbum) {
	    					textBuffer.append(", ").append(album);
	    				}
	    				if (havePublisher) {
	    					textBuffer.append(", ").append(publisher);
	    				}
	    			} else {
	    				if (haveAlbum) {
	    					textBuffer.append(album);
	    					if (havePublisher) {
	    						textBuffer.append(", ").append(publisher);
	    					}
	    				} else {
	    					if (havePublisher) {
	    						textBuffer.append(publisher);
	    					}
	    				}
	    			}
	    			textBuffer.append(")");
	    			result = textBuffer.toString();
	    		}
	    		if (item.isUrlVisible()) {
					// append uri
	    			if (result.length() > 0) {
	    				result = result + " ";
	    			}
					result = result + item.getUri();
				}
    		}
    	}
		return getString(R.string.listening_to, result);
    }

    /**
     * Asks SetRingtoneService to install the clip at position as the given RingtoneManager type.
     * It shows a toast and does nothing else when external storage is not mounted, there is no
     * playlist, the index is invalid, the clip is a live stream, or a ringtone is wanted on a
     * device without phone service. The answer comes back as a RINGTONE_SET or ERROR broadcast,
     * which setRingtoneReceiver listens for.
     */
    private void setAsType(int position, int which) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// getRingtoneTypeName accepts only the three RingtoneManager types that the context
			// menu passes and throws on any other.
			Toast.makeText(Audio150785.this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(which)), Toast.LENGTH_LONG).show();
		} else if (playlist != null) {
	    	AudioItem item =
	    		(playlist.isValidIndex(position) ? playlist.getItem(position) : null);
			if (item != null) {
				if (item.getType().isLiveStream()) {
    				Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(which)), Toast.LENGTH_LONG).show();
    			} else if (!isPhoneCapable() && which == RingtoneManager.TYPE_RINGTONE) {
    				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
    			} else {
					Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
					setRingtoneIntent.putExtra("com.cyroto.bestislamicringtones.SetRingtoneService.AUDIO_ITEM", item);
					setRingtoneIntent.putExtra("com.cyroto.bestislamicringtones.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					setRingtoneIntent.putExtra("com.cyroto.bestislamicringtones.SetRingtoneService.RINGTONE_TYPE", which);
					startService(setRingtoneIntent);
				}
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
    	} else {
			Toast.makeText(Audio150785.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

    /**
     * Asks the playlist manager service to load the playlist saved in SAVED_PLAYLIST, passing the
     * allowed age. The result arrives later as a broadcast that playlistManagerReceiver listens
     * for (PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR).
     */
    private void loadPlaylist(long maxAgeMillisecs) {
		Intent loadIntent = new Intent("com.cyroto.bestislamicringtones.Audio150785.PlaylistManager.action.LOAD", null, this, Audio150785_PlaylistManager.class);
		loadIntent.putExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.FILENAME", SAVED_PLAYLIST);
		loadIntent.putExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(loadIntent);
	}

	/**
	 * Points the list at the current playlist, restores the scroll position saved by
	 * saveListPosition, and consumes a pending auto-play request.
	 */
	void updateListView(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter; later calls give the new playlist to the
			// existing one, so list state is kept.
			if (getListAdapter() != null) {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			} else {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio150785));
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				// Both values default to 0, so with nothing saved the list opens at the top.
				int lastIndex = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(lastIndex, top);
			}
			if (pendingAutoPlay && playlist != null && audioService != null) {
				boolean itemInPlaylist = playlist.isSameAs(audioService.getPlaylist());
				// && binds tighter than ||. Playback starts when the player is idle, or when it is
				// stopped on a different playlist. pendingAutoPlay is cleared either way, so this runs
				// at most once per request.
				if (audioService.isStopped() || audioService.isActive() && !itemInPlaylist) {
        			playTrack(0);
    			}
				pendingAutoPlay = false;
			}
		}
    }

	/**
	 * Fills the track info fields from the item and the stream metadata, if any.
	 */
	void setTrackInfo(AudioItem item, ShoutcastInfo trackMetadata) {
		// Compared by reference, so only the shared ShoutcastInfo.empty() instance counts as no
		// metadata.
		if (trackMetadata != null && trackMetadata != ShoutcastInfo.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (trackMetadata.getSongTitle().length() > 0) {
				// With title "Radio" and song "Song", the title becomes "Radio", a blank line,
				// then "Song".
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + trackMetadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// A status of 0 reads as offline and any other value as online; the listener counts
			// and bitrate follow, one per line.
			trackInfoShoutcast = new StringBuilder()
					.append(trackMetadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(trackMetadata.getCurrentListeners()),
							Integer.valueOf(trackMetadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(trackMetadata.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(trackMetadata.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(trackMetadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared, so onPrepareDialog hides those sections for
		// info set here.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

    /**
     * Hands a finished lookup to the UI thread. The task and pending clip are cleared first, so a
     * state save from now on no longer records the clip as being fetched.
     */
    void postTrackInfo(AudioItem item, ShoutcastInfo trackMetadata) {
		trackInfoTask = null;
    	pendingTrackItem = null;
    	if (uiHandler != null) {
    		uiHandler.post(new Audio150785_ShowTrackDialogRunnable(this, item, trackMetadata));
    	}
    }
    
    /**
     * @param confirmationMessage message to display (unless null or zero length) 
     * after changing the repeat mode.
     */
    private void setRepeatMode(RepeatMode mode, String confirmationMessage) {
    	// The mode goes to the service, the playlist and the REPEAT_MODE preference. getRepeatMode
    	// reads that preference first, so it is what the menus and the repeat button see next.
    	if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.cyroto.bestislamicringtones.SoundBoardActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				// commit writes at once, so a getRepeatMode call right after sees the new value.
				editor.commit();
			}
		}
		if (confirmationMessage != null && confirmationMessage.length() > 0) {
			if (confirmationMessage != null && confirmationMessage.length() > 0) {
				if (statusToast == null) {
					statusToast = Toast.makeText(Audio150785.this, "", Toast.LENGTH_SHORT);
				}
				if (statusToast != null) {
					statusToast.setText(confirmationMessage);
					statusToast.show();
				}
			}
		}
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * path the cache service gives for it.
     */
    boolean isCachedFile(String uri) {
    	return audioCacheService != null && uri != null && uri.length() > 0
    			&& new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Null never counts as new. If lastHtml is "u1" and the clip URI is "u1", the result is false,
     * and onPrepareDialog posts empty metadata instead of fetching again.
     */
    boolean hasNewHtml(String metadataText) {
    	return metadataText != null && !metadataText.equals(lastHtml);
    }

    /**
     * Starts the clip at trackIndex on the audio service. The order matters: the playlist index is
     * set, the service gets this playlist and is reset, and only then is the play action sent with
     * TRACK_INDEX. The list adapter must already be set, because the item is read through it.
     */
    void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.reset();
			audioService.setResumePending(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.cyroto.bestislamicringtones.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			// Cleared so the next setTrackTitle looks the view up again.
			trackTitleView = null;
			// If the service is not yet bound, the same intent binds it, and bindRequested keeps
			// onStart from binding again.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

    /**
     * statusText is kept for onSaveInstanceState, so the title comes back after recreation.
     */
    void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		switch (type) {
		   case RingtoneManager.TYPE_RINGTONE: return getString(R.string.ringtone);
		   case RingtoneManager.TYPE_NOTIFICATION: return getString(R.string.notification_sound);
		   case RingtoneManager.TYPE_ALARM: return getString(R.string.alarm_sound);
		}
		throw new IllegalArgumentException("Invalid type: " + type);
	}

	/**
	 * Asks the playlist manager to expand the playlist from the resource arrays and save it
	 * afterwards. A new playlist is built with this screen's folder, order and modes but no
	 * resources, and it is published through setCurrentPlaylist before the request is sent. The
	 * refresh spinner then shows until hideRefreshProgress is called; if the build gives null, a
	 * toast appears and the list is redrawn with the old playlist.
	 */
	final void expandPlaylist() { 
		Intent intent = new Intent("com.cyroto.bestislamicringtones.Audio150785.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio150785_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this).setFolder(PLAYLIST_ID)
    		.setOrder(PlaylistOrder.MANUAL).setShuffleMode(getShuffleMode()).setRepeatMode(getRepeatMode())
    		.setOwner(getClass().getName()).build();
		if (newPlaylist != null) {
			Audio150785_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.FILES_RES_ID", R.array.Audio150785_track_files);
			intent.putExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio150785_track_titles);
			intent.putExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio150785_track_descriptions);
			intent.putExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio150785_track_types);
			intent.putExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.FILENAME", SAVED_PLAYLIST);
			intent.putExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(Audio150785.this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}

	/**
	 * Gets the repeat mode for this activity. If there is a saved value in the preferences
	 * use that. Otherwise, if there is a current playlist and it has a repeat mode set, use
	 * that. Otherwise, if there is an audio service running and it has a repeat mode set, use
	 * that. Otherwise, use the repeat mode that is the default for this version of this app.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode result = null;
		SharedPreferences prefs = getSharedPreferences("com.cyroto.bestislamicringtones.SoundBoardActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			// An unknown stored name makes valueOf throw IllegalArgumentException.
			result = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getRepeatMode();
			} else if (audioService != null) {
				result = audioService.getRepeatMode();
			} else {
				result = RepeatMode.OFF;
			}
		}
		return result;
	}
	
	/**
	 * Gets the shuffle mode for this activity, which is always sequential.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode result = ShuffleMode.SEQUENTIAL;
		if (result == null) {
			if (playlist != null) {
				result = playlist.getShuffleMode();
			} else if (audioService != null) {
				result = audioService.getShuffleMode();
			} else {
				result = ShuffleMode.SEQUENTIAL;
			}
		}
		return result;
	}

	/**
	 * Stores the first visible row and its pixel offset in the activity's preferences, where
	 * updateListView reads them. An empty list has no child view, so the offset saved is 0.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
	    View v = getListView().getChildAt(0);
	    int top = (v == null) ? 0 : v.getTop();
	    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
	    if (prefs != null) {
	    	SharedPreferences.Editor editor = prefs.edit();
	    	if (editor != null) {
			    editor.putInt("listIndex", index);
			    editor.putInt("listTop", top);
			    editor.commit();
	    	}
	    }
	}

	/**
	 * True only when both exist and the service is playing from this same playlist; prev and next
	 * use it to choose between the service and the local index.
	 */
	final boolean isPlaylistActive() {
		return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
	}
	
	/**
	 * A missing TelephonyManager counts as capable; only PHONE_TYPE_NONE means the device has no
	 * phone service.
	 */
	private boolean isPhoneCapable() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Builds a plain-text share intent. It uses the service's now-playing text when there is any,
	 * then the playlist's current clip through describeItem, and finally the app name.
	 */
	private Intent buildShareIntent() {
		String message = "";
		if (audioService != null && audioService.hasNowPlaying()) {
			String titleMessage = audioService.getNowPlayingText();
	    	// The no_track placeholder is left out so it is never shared as a title; a visible URI
	    	// may still be appended below.
	    	if (titleMessage != null && titleMessage.length() > 0 && !titleMessage.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, titleMessage);
	    	}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				boolean showUri = (item != null && item.isUrlVisible());
				if (showUri) {
					// append uri
	    			if (message.length() > 0) {
	    				message = message + " ";
	    			}
					message = message + item.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			message = describeItem(playlist.getCurrentItem());
		}
		// For example, when nothing is playing and no clip is current, the message becomes
		// listening_to with the app name.
		if (message.length() == 0) {
			message = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        return shareIntent;
	}
	
	private void showRefreshProgress() {
		// Swaps the refresh item for an indeterminate spinner layout; the flag is cleared because
		// nothing is left waiting.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			// Callback will handle it when refresh menu item is ready.
			refreshInProgress = true;
		}
	}

	/**
	 * Restores the normal refresh icon and clears the waiting flag, so a later menu rebuild shows
	 * no spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Asks the playlist manager to save the current playlist to SAVED_PLAYLIST; the playlist is
	 * published through setCurrentPlaylist before the request starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.cyroto.bestislamicringtones.Audio150785.PlaylistManager.action.SAVE", null, this, Audio150785_PlaylistManager.class);
		intent.putExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.FILENAME",	SAVED_PLAYLIST);
		Audio150785_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The hook runs before the default back handling finishes the activity.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the transport and indicator buttons of the screen.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
	    			audioService.setPlaylist(playlist);
    				audioService.reset();
	    			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	    			// Play resumes the playlist's current index, or index 0 when there is no
	    			// playlist, with player type 1.
	    			intent.putExtra("com.cyroto.bestislamicringtones.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
	    			intent.putExtra("com.cyroto.bestislamicringtones.extra.PLAYER_TYPE", 1);
	    			startService(intent);
				}
    		} else if (id == R.id.pause) {
    			if (audioService != null) {
    				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
    			}
    		} else if (id == R.id.stop) {
    			if (audioService != null) {
    				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
    			}
    		} else if (id == R.id.prev) {
    			// While the service plays this playlist it moves tracks itself; otherwise only the
    			// local index moves, and the list is redrawn to show the new current row.
    			if (isPlaylistActive()) {
    				startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
    			} else if (playlist != null) {
    				playlist.previous();
    				BaseAdapter adapter = (BaseAdapter)getListAdapter();
    				if (adapter != null) {
    					adapter.notifyDataSetChanged();
    				}
    			} else {
    				Toast.makeText(Audio150785.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    			}
    		} else if (id == R.id.next) {
    			if (isPlaylistActive()) {
    				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
    			} else if (playlist != null) {
    				playlist.next(AdvanceReason.MANUAL);
    				BaseAdapter adapter = (BaseAdapter)getListAdapter();
    				if (adapter != null) {
    					adapter.notifyDataSetChanged();
    				}
    			} else {
    				Toast.makeText(Audio150785.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    			}
    		} else if (id == R.id.indicator_shuffle_box) {
    			final String confirmationMessage;
    			final ShuffleMode newMode;
    			if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
    				newMode = ShuffleMode.SHUFFLE;
    				confirmationMessage = getString(R.string.audio_shuffle_is_on);
    			} else {
    				newMode = ShuffleMode.SEQUENTIAL;
    				confirmationMessage = getString(R.string.audio_shuffle_is_off);
    			}
    		} else if (id == R.id.indicator_repeat_box) {
        		// Each tap moves OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS and ALL_TRACKS back to
        		// OFF, and the new mode is confirmed with a toast.
        		RepeatMode currentMode = getRepeatMode();
        		switch (currentMode) {
        			case OFF:
        				setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
        				break;
        			case ONE_TRACK:
        				setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
        				break;
        			case ALL_TRACKS:
        				setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
        				break;
        			default:
        				break;
        		}
    		}
		}
	}

	/**
	 * Runs the context menu action chosen for a row. The item id holds the row position;
	 * listOffset is added to turn it into a playlist index, and an id of -1 goes straight to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		int position = item.getItemId();
		if (position != -1) {
			position += listOffset;
			switch (item.getGroupId()) {
				case RINGTONE_MENU_GROUP: {
					if (ringtoneEnabled) {
						setAsType(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				}
				case NOTIFICATION_MENU_GROUP: {
					if (notificationEnabled) {
						setAsType(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				}
				case ALARM_MENU_GROUP: {
					if (alarmEnabled) {
						setAsType(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				}
				case SHARE_MENU_GROUP: {
					// The share text comes from describeItem for the chosen clip, so it can differ
					// from the clip now playing.
					if (shareEnabled) {
						Intent intent = null;
			    		if (playlist != null) {
				    		final AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null) {
								String message = describeItem(audioItem);
								if (message.length() == 0) {
									message = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeId));
								}
        						intent = new Intent(Intent.ACTION_SEND);
        						intent.setType("text/plain");
        						intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
							} else {
        						Toast.makeText(Audio150785.this, R.string.error_could_not_get_selected_item,
        								Toast.LENGTH_LONG).show();
							}
        				} else {
    						Toast.makeText(Audio150785.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    					}
            			if (intent != null) {
            				startActivity(intent);
            			}
					}
					break;
				}
				case TRACK_INFO_MENU_GROUP: {
					if (playlist != null) {
				    	AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioItem.getType().isLiveStream();
							pendingTrackItem = audioItem;
							// Showing the progress dialog makes onPrepareDialog start the info
							// loader for pendingTrackItem.
							showDialog(GETTING_TRACK_INFO_DIALOG);
						}
					}
					break;
				}
				case CACHE_MENU_GROUP: {
					if (playlist != null) {
				    	AudioItem audioItem = playlist.getItem(position);
						// Only downloadable clips that are not live streams are cached.
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
	    	    				// The bound service is called directly; without it, a DOWNLOAD
	    	    				// intent carrying the same URI and an autoplay flag starts the
	    	    				// service. This group asks for autoplay and the next one does not.
	    	    				audioCacheService.download(audioItem.getUri(), false, true);
	    					} else {
	    	    				Intent intent = new Intent("com.cyroto.bestislamicringtones.AudioCache.action.DOWNLOAD",
	    	    						null, getApplicationContext(), AudioCacheService.class);
	    	   					intent.putExtra("com.cyroto.bestislamicringtones.extra.FROM_URI", audioItem.getUri());
	    	   					intent.putExtra("com.cyroto.bestislamicringtones.extra.AUTOPLAY", true);
	    	   					startService(intent);
	    					}
	    				}
					}
					break;
				}
				case CACHE_FILE_MENU_GROUP: {
					if (playlist != null) {
				    	AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
	    	    				audioCacheService.download(audioItem.getUri(), false, false);
	    					} else {
	    	    				Intent intent = new Intent("com.cyroto.bestislamicringtones.AudioCache.action.DOWNLOAD",
	    	    						null, getApplicationContext(), AudioCacheService.class);
	    	   					intent.putExtra("com.cyroto.bestislamicringtones.extra.FROM_URI", audioItem.getUri());
	    	   					intent.putExtra("com.cyroto.bestislamicringtones.extra.AUTOPLAY", false);
	    	   					startService(intent);
	    					}
	    				}
					}
					break;
				}
				case DELETE_MENU_GROUP: {
					if (playlist != null && audioCacheService != null) {
				    	AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							// Needs the bound cache service; without it the action does nothing.
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				}
				case PLAY_MENU_GROUP: {
					playTrack(position);
					break;
				}
				case CACHE_FILE_AND_PLAY_MENU_GROUP: {
					playTrack(position);
					break;
				}
				case PAUSE_MENU_GROUP: {
					if (audioService != null && playlist != null) {
						// Pausing acts only when the service plays this playlist and the row is
						// its current clip; other rows are ignored.
						boolean isCurrentTrack = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
						if (isCurrentTrack) {
			    			audioService.reset();
			    			audioService.setResumePending(false);
			    			Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
			    			startService(intent);
						}
					}
					break;
				}
				case STOP_MENU_GROUP: {
					if (audioService != null && playlist != null) {
						boolean needToStopPlayback = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
						if (needToStopPlayback) {
			    			audioService.reset();
			    			audioService.setResumePending(false);
			    			Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
			    			startService(intent);
						}
					}
					break;
				}
				case REFRESH_FILE_MENU_GROUP: {
					if (audioService != null && playlist != null) {
						boolean updated;
						// For the current clip the service is reset and its track cleared before
						// the cache result is set to 0; other clips only get the cache result, and
						// only if the cache service is bound.
						boolean isCurrentTrack = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
						if (isCurrentTrack) {
							audioService.reset();
							audioService.setResumePending(false);
							audioService.clearCurrentTrack();
							if (audioCacheService != null) {
								audioCacheService.setResult(playlist.getUrl(position), 0);
							}
							updated = true;
						} else if (audioCacheService != null) {
							audioCacheService.setResult(playlist.getUrl(position), 0);
							updated = true;
						} else {
							updated = false;
						}
						
						// Update list view.
						if (updated) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}
				case DELETE_FILE_MENU_GROUP: {
					if (playlist != null) {
				    	AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							// With the cache service bound the file is deleted directly; otherwise
							// a DELETE intent with the URI starts the service.
							if (audioCacheService != null) {
	    	    				audioCacheService.delete(audioItem.getUri());
	    					} else {
	    	    				Intent intent = new Intent("com.cyroto.bestislamicringtones.AudioCache.action.DELETE",
	    	    						null, getApplicationContext(), AudioCacheService.class);
	    	   					intent.putExtra("com.cyroto.bestislamicringtones.extra.FROM_URI", audioItem.getUri());
	    	   					startService(intent);
	    					}
	    				}
					}
					break;
				}
				default: {
					result = super.onContextItemSelected(item);
					break;
				}
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Sets up the list screen, restores saved UI state, then builds or requests the playlist.
	 * State is restored before the playlist step because showingTrackInfo and the restored clip
	 * decide the maximum age passed to loadPlaylist.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // -1 means the theme index has not been read yet.
        if (themeId == -1) {
			themeId = ThemeHelper.getThemeIndex(this);
		}
        ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, false, themeHelper.hasStyle(this, "classic"));
			ThemeHelper.applyTheme(this, actionBar, themeId);
		}
        ListView listView = getListView();
        // Long-pressing a row opens the context menu built in onCreateContextMenu.
        registerForContextMenu(listView);

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}

		// Restore UI state.
		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			lastHtml = savedInstanceState.getString(LAST_BAD7_HTML);
			pendingTrackItem = (AudioItem)savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			// True when a lookup was in progress or the info dialog was open, so either one counts
			// as restoring track info.
			restoringTrackInfo = pendingTrackItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			// Restored so the spinner comes back once the refresh menu item exists again.
			refreshInProgress = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		} else {
			restoringTrackInfo = false;
		}

		// Get or (re)load playlist.
		pendingAutoPlay = false;
		// When the playlist manager is not already loading, this screen decides how to get the
		// playlist; otherwise it waits for the manager's broadcast.
		if (!Audio150785_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio150785_track_types, R.array.Audio150785_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Normally a saved playlist up to 86,400,000 ms old is asked for; when track info
				// is shown or being restored, a maximum age of 0L is passed instead.
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? REFRESH_INTERVAL_MILLISECS : 0L);
			} else {
				// A playlist that does not need expanding is built at once from the four resource
				// arrays and shown.
				playlist = new PlaylistBuilder(this).setFolder(PLAYLIST_ID)
						.setResources(this, R.array.Audio150785_track_files, R.array.Audio150785_track_titles,
			    				   R.array.Audio150785_track_descriptions, R.array.Audio150785_track_types)
		    			.setOrder(PlaylistOrder.MANUAL).setShuffleMode(getShuffleMode()).setRepeatMode(getRepeatMode())
		    			.setOwner(getClass().getName()).build();
				updateListView(listView);
			}
		} else {
			// Playlist manager is already loading the playlist.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio150785_track_types, R.array.Audio150785_track_files);
			}
			// If the manager is expanding, the spinner shows until the result arrives.
			if (Audio150785_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		UsageTracker.init(this);

		// Remember the current screen rotation.
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display defaultDisplay = windowManager.getDefaultDisplay();
		if (defaultDisplay != null) {
			lastRotation = defaultDisplay.getRotation();
		}
    }

    /**
     * Builds the long-press menu for a row. The raw row position is used as the item id, and
     * onContextItemSelected adds listOffset to it. Entries appear only for a valid playlist index
     * and for switches that are on; the ringtone entry also needs phone service.
     */
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isPhoneCapable()) {
				menu.add(RINGTONE_MENU_GROUP, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(NOTIFICATION_MENU_GROUP, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(ALARM_MENU_GROUP, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(SHARE_MENU_GROUP, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

    /**
     * Creates the managed dialogs. The inflated info view is kept in trackInfoView, so
     * onPrepareDialog can fill it and onSaveInstanceState can read its scroll offset.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	switch(id) {
    		case TRACK_INFO_DIALOG:
    			LayoutInflater li = LayoutInflater.from(this);
    			trackInfoView = li.inflate(R.layout.audio_track_info, null); 
    			dialog = new AlertDialog
    				.Builder(Audio150785.this)
    					.setTitle(R.string.track_info_dialog_title)
    					.setView(trackInfoView)
    					.setPositiveButton(android.R.string.ok, new Audio150785_OkClickListener(this))
    					.setOnCancelListener(new Audio150785_DismissListener(this))
    					.create();
    			break;
    		case ABOUT_DIALOG:
    			dialog = AboutDialogFactory.createAboutDialog(this);
    			break;
    		case GETTING_TRACK_INFO_DIALOG:
    			// An indeterminate progress dialog; cancelling it goes to
    			// Audio150785_CancelDownloadListener.
    			dialog = new ProgressDialog(this);
    			((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
    			((ProgressDialog)dialog).setIndeterminate(true);
    			((ProgressDialog)dialog).setOnCancelListener(new Audio150785_CancelDownloadListener(this));
    		    break;
    		default:
    			dialog = super.onCreateDialog(id);
    			break;
    	}
    	return dialog;
    }

    /**
     * Inflates the list menu and then the default menu. The share provider is given an intent
     * built now, so it reflects what is playing when the menu is created.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.soundboard_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
	    inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only for an expandable playlist; a spinner that was asked for
		// earlier is shown now that the item exists.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
	    return super.onCreateOptionsMenu(menu);
	}

    /**
     * Tears down the screen. Playback is stopped unless the activity is only being recreated, the
     * info task is cancelled, and the artwork view is cleared.
     */
    @Override
    protected void onDestroy() {
    	ActivityHooks.onDestroy(this);
        super.onDestroy();
        if (audioService != null && !configChanging && audioService.isPlaying()) {
			Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
			startService(intent);
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		if (artworkView != null) {
			artworkView.setImageDrawable(null);
			artworkView.setBackgroundDrawable(null);
			artworkView = null;
		}
    }
    
	/**
	 * Maps the tapped row to a playlist index and plays it; a negative result is ignored.
	 */
	@Override
	protected void onListItemClick(ListView listView, View clickedView, int position, long id) {
		int playlistPos = position + listOffset;
	    if (playlistPos >= 0) {
	    	playTrack(playlistPos);
	    }
		super.onListItemClick(listView, clickedView, position, id);
	}

	/**
	 * Handles the action bar items. Anything not handled here, leaving result false, goes to
	 * ThemeHelper and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case R.id.stop: {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				result = true;
				break;
			}
			case R.id.refresh: {
				// The scroll position is saved first, so updateListView can put it back when the
				// expanded playlist is shown.
				saveListPosition();
				expandPlaylist();
				result = true;
				break;
			}
			case R.id.share: {
				Intent shareIntent = buildShareIntent();
        		startActivity(shareIntent);
				result = true;
				break;
			}
			case R.id.shuffle_mode_on: {
				ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
				break;
			}
			case R.id.shuffle_mode_off: {
				ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
				break;
			}
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					// No confirmation text is passed, so menu changes show no toast; all three
					// repeat items act only when a playlist exists.
					setRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;
			}
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;
			}
			case R.id.goto_current_track: {
				Toast.makeText(Audio150785.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;
			}
		}
		if (!result) {
			result = ThemeHelper.handleOptionsItem(this, item);
			if (!result) {
				result = super.onOptionsItemSelected(item);
			}
		}
		return result;
	}
    
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		if (audioService != null && audioService.isPlaying()) {
			WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			Display defaultDisplay = windowManager.getDefaultDisplay();
			if (defaultDisplay != null) {
				// getRotation returns a Surface.ROTATION_* constant (0 to 3), not degrees. Any
				// pause with an unchanged rotation and no configuration change stops playback.
				int newRotationDegrees = defaultDisplay.getRotation();
				if (lastRotation == newRotationDegrees && !isChangingConfigurations()) {
					// Stop playback unless the screen was rotated or is being recreated.
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
		}
    	// Saved on every pause, so a later updateListView or recreation returns to the same rows.
    	saveListPosition();
		// Cleared at the end of each pause.
		configChanging = false;
	}
    
    /**
     * Fills the managed dialogs each time they are shown.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	switch(id) {
    		case TRACK_INFO_DIALOG:
    			// Every section below follows one rule: a non-empty text shows its heading,
    			// divider and text view, and an empty or null text hides all three.
    			if (showingTrackInfo && trackInfoView != null) {
    				TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
    				if (tv != null) {
    					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
    						tv.setText(trackInfoTitle);
    					} else {
    						// An empty or null title shows the track_has_no_title string instead.
    						tv.setText(getString(R.string.track_has_no_title));
    					}
    				}

    				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
    				View artistLine = trackInfoView.findViewById(R.id.artist_line);
    				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
    				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
    					if (artistHeading != null) {
    						artistHeading.setVisibility(View.VISIBLE);
    					}
    					if (artistLine != null) {
    						artistLine.setVisibility(View.VISIBLE);
    					}
    					if (artistText != null) {
    						artistText.setText(trackInfoArtist);
    						artistText.setVisibility(View.VISIBLE);
    					}
    				} else {
    					if (artistHeading != null) {
    						artistHeading.setVisibility(View.GONE);
    					}
    					if (artistLine != null) {
    						artistLine.setVisibility(View.GONE);
    					}
    					if (artistText != null) {
    						artistText.setVisibility(View.GONE);
    					}
    				}

    				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
    				View albumLine = trackInfoView.findViewById(R.id.album_line);
    				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
    				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
    					if (albumHeading != null) {
    						albumHeading.setVisibility(View.VISIBLE);
    					}
    					if (albumLine != null) {
    						albumLine.setVisibility(View.VISIBLE);
    					}
    					if (albumText != null) {
    						albumText.setText(trackInfoAlbum);
    						albumText.setVisibility(View.VISIBLE);
    					}
    				} else {
    					if (albumHeading != null) {
    						albumHeading.setVisibility(View.GONE);
    					}
    					if (albumLine != null) {
    						albumLine.setVisibility(View.GONE);
    					}
    					if (albumText != null) {
    						albumText.setVisibility(View.GONE);
    					}
    				}

    				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
    				View yearLine = trackInfoView.findViewById(R.id.year_line);
    				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
    				if (trackInfoYear != null && trackInfoYear.length() > 0) {
    					if (yearHeading != null) {
    						yearHeading.setVisibility(View.VISIBLE);
    					}
    					if (yearLine != null) {
    						yearLine.setVisibility(View.VISIBLE);
    					}
    					if (yearText != null) {
    						yearText.setText(trackInfoYear);
    						yearText.setVisibility(View.VISIBLE);
    					}
    				} else {
    					if (yearHeading != null) {
    						yearHeading.setVisibility(View.GONE);
    					}
    					if (yearLine != null) {
    						yearLine.setVisibility(View.GONE);
    					}
    					if (yearText != null) {
    						yearText.setVisibility(View.GONE);
    					}
    				}

    				View shoutcastTextHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
    				View shoutcastTextLine = trackInfoView.findViewById(R.id.shoutcast_line);
    				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
    				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
    					if (shoutcastTextHeading != null) {
    						shoutcastTextHeading.setVisibility(View.VISIBLE);
    					}
    					if (shoutcastTextLine != null) {
    						shoutcastTextLine.setVisibility(View.VISIBLE);
    					}
    					if (shoutcastText != null) {
    						shoutcastText.setText(trackInfoShoutcast);
    						shoutcastText.setVisibility(View.VISIBLE);
    					}
    				} else {
    					if (shoutcastTextHeading != null) {
    						shoutcastTextHeading.setVisibility(View.GONE);
    					}
    					if (shoutcastTextLine != null) {
    						shoutcastTextLine.setVisibility(View.GONE);
    					}
    					if (shoutcastText != null) {
    						shoutcastText.setVisibility(View.GONE);
    					}
    				}
    				
    				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
    				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
    				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
    				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
    					if (descriptionHeading != null) {
    						descriptionHeading.setVisibility(View.VISIBLE);
    					}
    					if (descriptionLine != null) {
    						descriptionLine.setVisibility(View.VISIBLE);
    					}
    					if (descriptionText != null) {
    						descriptionText.setText(trackInfoDescription);
    						descriptionText.setVisibility(View.VISIBLE);
    						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
    						if (scrollView != null) {
    							// Posted to the scroll view's queue, so it runs after this pass
    							// and the restored scroll offset lands on the filled-in view.
    							scrollView.post(new ScrollToPositionRunnable(this, scrollView));
    						}
    					}
    				} else {
    					if (descriptionHeading != null) {
    						descriptionHeading.setVisibility(View.GONE);
    					}
    					if (descriptionLine != null) {
    						descriptionLine.setVisibility(View.GONE);
    					}
    					if (descriptionText != null) {
    						descriptionText.setVisibility(View.GONE);
    					}
    				}
    			}
    		    break;
    		case GETTING_TRACK_INFO_DIALOG:
    			// Starts the lookup for pendingTrackItem with a loader suited to the clip type and
    			// keeps the loader in trackInfoTask, so onDestroy can cancel it.
    			AudioItem item = pendingTrackItem;
    			if (item != null) {
    				if (item.getType().isLiveStream()) {
    					// A stream is fetched only when its URI differs from lastHtml; a repeat
    					// request gets empty metadata at once.
    					if (hasNewHtml(item.getUri())) {
    						pendingTrackItem = item;
    						Audio150785_TrackLoadCallback callback = new Audio150785_TrackLoadCallback(this, item);
    						ShoutcastInfoLoader loader = new ShoutcastInfoLoader(callback);
    						trackInfoTask = loader;
    						loader.execute(new String[] {item.getUri()});
    					} else {
    						postTrackInfo(item, ShoutcastInfo.empty());
    					}
    				} else {
    					pendingTrackItem = item;
	    				Audio150785_TrackInfoCallback callback = new Audio150785_TrackInfoCallback(this, item);
    					// Assets are opened from the playlist folder; folder "F" and URI "a.mp3"
    					// open "F/a.mp3", and an empty folder opens the URI as it is.
    					if (item.isAsset()) {
    						MetadataLoader loader = new MetadataLoader(callback);
    						trackInfoTask = loader;
        	    			try {
        	    				String filename = item.getUri();
        	   					String audioFolder = playlist.getFolder();
        	   					if (audioFolder != null && !"".equals(audioFolder)) {
        	   						filename = audioFolder + "/" + filename; 
        	   					}
								loader.execute(new AssetFileDescriptor[] {getAssets().openFd(filename)});
							} catch (IOException e) {
								// On failure the pending state is cleared and
								// Audio150785_TrackInfoRunnable is posted instead of the loader result.
								e.printStackTrace();
								trackInfoTask = null;
								pendingTrackItem = null;
								if (uiHandler != null) {
    								uiHandler.post(new Audio150785_TrackInfoRunnable(this, item));
								}
							}
						} else {
							// Clips that are not assets are read from their URI by a stream info
							// loader.
							StreamInfoLoader loader = new StreamInfoLoader(callback);
							trackInfoTask = loader;
    	    				loader.execute(new String[] {item.getUri()});
						}
    				}
    			} else if (uiHandler != null) {
					// With no clip to look up, an error runnable is posted instead.
					uiHandler.post(new Audio150785_TrackInfoErrorRunnable(this));
				}
    			break;
    	}
    }

	/**
	 * Ticks the repeat submenu item that matches getRepeatMode; OFF, and any mode not listed,
	 * ticks repeat_mode_off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem repeatModeSubMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeSubMenuItem != null) {
			SubMenu repeatModeSubMenu = repeatModeSubMenuItem.getSubMenu();
			if (repeatModeSubMenu != null) {
    			int itemId = R.id.repeat_mode_off;
        		RepeatMode repeatMode = getRepeatMode();
        		switch (repeatMode) {
        			case ONE_TRACK:
        				itemId = R.id.repeat_mode_single;
        				break;
        			case ALL_TRACKS:
        				itemId = R.id.repeat_mode_all;
        				break;
        			default:
        				break;
        		}
        		MenuItem item = repeatModeSubMenu.findItem(itemId);
        		if (item != null) {
        			item.setChecked(true);
        		}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist, coming back to the screen follows the manager's status: an
	 * expanded playlist is expanded again, and a saved one is reloaded with the normal maximum
	 * age.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Audio150785_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				final long maxAgeMillisecs = REFRESH_INTERVAL_MILLISECS;
				loadPlaylist(maxAgeMillisecs);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
	    super.onRestoreInstanceState(state);
		// Kept until onResume, which applies it once the list exists.
		listState = state.getParcelable("listState");
	}

    @Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHooks.onResume(this);
	}

    /**
     * Marks the coming destroy as part of a recreation before handing back the superclass value.
     */
    @Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
	    super.onSaveInstanceState(state);
		// The list state is also kept in listState, so onResume applies it if the activity resumes
		// without being recreated.
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);
		if (pendingTrackItem != null) {
			state.putParcelable(GETTING_TRACK_INFO, pendingTrackItem);
		}
		state.putString(LAST_BAD7_HTML, lastHtml);
		state.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is saved only while the info dialog is open; onCreate reads 0 when it
		// is missing.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				state.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		state.putString(TRACK_INFO_TITLE, trackInfoTitle);
		state.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		state.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		state.putString(TRACK_INFO_YEAR, trackInfoYear);
		state.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		state.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		state.putBoolean(START_PROGRESS_WHEN_ACTION_READY, refreshInProgress);
		state.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		state.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		state.putString(STATUS_TEXT, statusText);
	}

	/**
	 * Binds the audio service and registers the three receivers. Each step runs only when not
	 * already done, so an onStart that follows a playTrack bind does not bind twice.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		ThemeHelper.updateActionBar(getSupportActionBar(), themeId);
		streamType = PodcastPreferences.getPlayerType(this);
		seekBar = (SeekBar) findViewById(R.id.seek_bar);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			// The soundboard START action is sent with player type 1; audioConnection receives the
			// service once it is bound.
			Intent startIntent = new Intent("com.cyroto.bestislamicringtones.soundboard.action.START", null, this, SoundboardService.class);
			startIntent.putExtra("com.cyroto.bestislamicringtones.extra.PLAYER_TYPE", 1);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Listens for the player's state, text, position, track and error broadcasts.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.cyroto.bestislamicringtones.broadcast.STATE_CHANGED");
			filter.addAction("com.cyroto.bestislamicringtones.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.cyroto.bestislamicringtones.broadcast.POSITION_CHANGED");
			filter.addAction("com.cyroto.bestislamicringtones.broadcast.TRACK_CHANGED");
			filter.addAction("com.cyroto.bestislamicringtones.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio150785_AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
	 	}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.cyroto.bestislamicringtones.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.cyroto.bestislamicringtones.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio150785_SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
	 	}
		// Listens for the playlist manager's loaded, not-loaded, saved, expanded and error
		// broadcasts.
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.cyroto.bestislamicringtones.Audio150785.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.cyroto.bestislamicringtones.Audio150785.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.cyroto.bestislamicringtones.Audio150785.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.cyroto.bestislamicringtones.Audio150785.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.cyroto.bestislamicringtones.Audio150785.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio150785_PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
	 	}
	}

    /**
     * Undoes onStart. The playlist is saved unless a save is already running, the metadata task is
     * cancelled, the service is unbound, all receivers are unregistered, and cached views and the
     * spinner are cleared.
     */
    @Override
	protected void onStop() {
		super.onStop();

		// Save the playlist unless it is already being saved.
		if (playlistExpandable && !Audio150785_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		// Either flag means bindService was called, so unbindService is called to match it.
		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
	 	}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Views are dropped so the lookups are done again after the next start.
		trackTitleView = null;
		seekBar = null;
	    hideRefreshProgress();
	    ActivityHooks.onStop(this);
    }

	/**
	 * When the user leaves for another app, playback is stopped unless the activity is being
	 * recreated.
	 */
	@Override
	protected void onUserLeaveHint() {
		if (audioService != null && !configChanging && audioService.isPlaying()) {
			Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
			startService(intent);
		}
	}

	

	/**
	 * Drops the screen's hold on the track info lookup once it has finished or been cancelled.
	 */
	static void clearPendingLoad(Audio150785 activity) {
		activity.trackInfoTask = null;
	}

	/**
	 * Forgets the clip whose track info was being fetched, so it is no longer saved for recreation.
	 */
	static void dismissLoadingDialog(Audio150785 activity) {
		activity.pendingTrackItem = null;
	}

	/**
	 * New track info opens at the top of the dialog.
	 */
	static void prepareTrackView(Audio150785 activity) {
		activity.trackInfoScrollY = 0;
	}

	/**
	 * Records the stream whose info was fetched last, so it is not fetched again.
	 */
	static void startTrackInfoLoad(Audio150785 activity, String url) {
		activity.lastHtml = url;
	}

	/**
	 * Called where the playback state is refreshed; the screen keeps no static playback state, so
	 * this only reads the debug flag.
	 */
	static boolean refreshPlaybackState() {
		return debug;
	}

	/**
	 * The repeat mode stored by the screens, for the service connection to hand to the service.
	 */
	static RepeatMode getCurrentMode() {
		return PodcastPreferences.getRepeatMode(ActivityHooks.getContext());
	}

	/**
	 * Plays the first clip when the service is idle or busy with another playlist.
	 */
	static void playPendingTrack(Audio150785 activity) {
		// The caller must make sure audioService is set, since it is read here without a check.
		AudioService service = activity.audioService;
		if (service.isStopped() || (service.isActive() && !activity.isPlaylistActive())) {
			activity.playTrack(0);
		}
	}

	/**
	 * Cancels a pending request, so updateListView does not start the first clip.
	 */
	static void clearPendingAutoPlay(Audio150785 activity) {
		activity.pendingAutoPlay = false;
	}

	/**
	 * Drops the cache service. isCachedFile then returns false, and the cache actions start
	 * AudioCacheService with intents instead.
	 */
	static void resetCacheState(Audio150785 activity) {
		activity.audioCacheService = null;
	}

	/**
	 * Shows the elapsed time, looking up the view on first use; if the layout has no such view,
	 * nothing happens.
	 */
	void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
}
