/*
 * An activity that lists a set of audio clips, plays them through a bound audio service and can
 * install a clip as ringtone, notification or alarm sound through a separate service. onCreate
 * either builds the playlist directly from resource arrays or asks the playlist manager service to
 * load it. The manager's results, the player's state and the ringtone outcome come back as
 * broadcasts to receivers that onStart registers and onStop unregisters. Helper classes such as
 * the receivers, service connections, loaders and posted runnables work on this activity's
 * package-private fields, including pendingItem, pendingLoadTask, lastHtml and audioService.
 * Instance state is written under fixed bundle keys in onSaveInstanceState and read back under the
 * same keys in onCreate.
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
import android.widget.ListAdapter;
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

/**
 * The list screen itself. Clicks on rows, context menu groups and the transport buttons in onClick
 * all turn into intents sent to the audio service, the cache service or the ringtone service.
 */
public class Audio150783 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Static and true; refreshPlaybackState returns it unchanged.
     */
    private static boolean debugEnabled = true;
    
    /**
     * Shared by all instances; onCreate asks it whether the "classic" style is present before
     * setting up the action bar.
     */
    private static StyleLookup themeHelper = new StyleLookup();
    
    /**
     * The six track info strings fill the sections of dialog 2 in onPrepareDialog. They are saved
     * under the TrackInfo* bundle keys, and a null or empty value hides the section it belongs to.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    
    /**
     * The clip whose info dialog 3 is fetching. It is saved under "GettingTrackInfo", and when it
     * is non-null at recreation, onCreate treats the start as one with a dialog involved.
     */
    AudioItem pendingItem;
    /**
     * The loader started by onPrepareDialog for dialog 3. onDestroy cancels it, and showTrackInfo
     * and clearPendingLoad drop it.
     */
    ExpandTask pendingLoadTask;
    /**
     * Inflated once in onCreateDialog(2) and kept so onPrepareDialog and onSaveInstanceState can
     * reach the dialog's views; it stays null until that dialog is first created.
     */
    private View trackInfoView;
    /**
     * The vertical scroll of the info dialog, read in onSaveInstanceState and restored from the
     * bundle; prepareTrackView sets it back to 0 for new info.
     */
    int trackInfoScrollY;
    /**
     * The stream URL whose info was fetched last, compared by hasChangedHtml and saved under
     * "LastBad7Html". Being volatile, a write made on another thread is seen by the next read on
     * the UI thread.
     */
    volatile String lastHtml;
    
    /**
     * -1 means the theme has not been looked up yet, so onCreate fetches it only once.
     */
    int themeIndex = -1;
    /**
     * Refreshed from the podcast preferences on every onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;
    
    /**
     * Null until onCreate builds it or it is handed in from outside; nearly every method checks it
     * before use.
     */
    Playlist playlist;
    /**
     * Created on first use in setRepeatMode and reused, so rapid taps replace the message in one
     * toast instead of queuing several.
     */
    private Toast toast = null;
    boolean isPlaying = false;
    /**
     * True when the track resources must be expanded by the playlist manager. It decides whether
     * onCreate, onStop and onRestart go through load, save and expand requests.
     */
    private boolean playlistExpandable;

    /**
     * serviceBound and bindingInProgress together stop onStart from binding twice, and onStop
     * unbinds if either is set.
     */
    boolean serviceBound = false;
    /**
     * Set by onRetainNonConfigurationInstance just before a configuration-change teardown and
     * cleared in onPause. While it is true, onUserLeaveHint and onDestroy leave playback running.
     */
    private boolean retainingConfig;
    private boolean bindingInProgress = false;
    /**
     * Asks refreshList to start track 0 once; onCreate clears it, and so does refreshList after
     * acting on it.
     */
    boolean pendingAutoPlay;
    /**
     * Whether dialog 2 is on screen. It is saved and restored, and on recreation it makes onCreate
     * request the playlist with a max age of 0.
     */
    boolean showingTrackInfo;
    
    /**
     * Whether the options menu keeps its refresh item; onCreateOptionsMenu removes the item when
     * this is false.
     */
    private boolean needRefreshAction;
    /**
     * Null before the menu exists or when the refresh item was removed; the progress methods check
     * it.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before the menu existed, so onCreateOptionsMenu can show it
     * later; it is saved across recreation.
     */
    private boolean startProgressWhenReady;

    /**
     * The four flags gate both adding the context menu entries and acting on them in
     * onContextItemSelected.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareItemEnabled = true;
    private boolean shareActionEnabled = true;
    
    /**
     * Looked up lazily by setTrackTitle. onStop and playTrack null it so the next call finds the
     * view again.
     */
    private TextView trackTitleView;

    /**
     * Its drawables are detached in onDestroy so the activity does not keep bitmaps alive through
     * the view.
     */
    private ImageView backgroundImage;
    
    /**
     * The last title text shown, saved under "StatusText" and reapplied in onCreate.
     */
    private String statusText;
    
    /**
     * Set through the service connection; null while unbound and after onDestroy.
     */
    AudioService audioService;
    /**
     * Cancelled and dropped in onStop.
     */
    private Audio150783_CacheRefreshTask metadataTask;
    /**
     * Null while the cache service is not bound. In that case the download and delete actions send
     * start intents to AudioCacheService instead of calling it directly.
     */
    AudioCacheService audioCacheService;
    private Audio150783_AudioServiceReceiver audioReceiver;
    
    ExpandTask activeTask;
    private Audio150783_SetRingtoneReceiver ringtoneReceiver;
    private Audio150783_PlaylistManagerReceiver playlistReceiver;
    
    boolean audioCacheBound;
    /**
     * Added to list row positions to turn them into playlist indexes in the click and context menu
     * handlers.
     */
    private int listOffset;
    /**
     * Created on the main thread with the activity, so the runnables posted to it run there.
     */
    private final Handler uiHandler = new Handler();
    /**
     * The ListView scroll state taken in onSaveInstanceState or onRestoreInstanceState; onResume
     * applies it once and then clears it.
     */
    private Parcelable listState;
    /**
     * -1 until onCreate reads the display rotation; onPause compares against it.
     */
    private int lastRotation = -1;
    
    /**
     * The connection used for the audio service in onStart and playTrack and released in onStop.
     */
    private ServiceConnection audioConnection = new Audio150783_PlaylistServiceConnection(this);
    private ServiceConnection playlistConnection = new Audio150783_CacheServiceConnection(this);
    private ListRenderer listRenderer = new ListRenderer(new Audio150783_BlinkRunnable(this));
    
    Runnable updateRunnable = new Audio150783_ProgressUpdateRunnable(this);
    
    /**
     * Found in onStart and nulled in onStop, so it is only valid between the two.
     */
    SeekBar progressBar;
    /**
     * Looked up lazily by setCurrentTime the first time that method runs.
     */
    TextView timeCurrentView;
    /**
     * The blink phase of the time label.
     */
    boolean blinkVisible;
    
    /**
     * Builds the screen, restores saved state and either loads the playlist asynchronously or
     * builds it at once. Whether a dialog was open decides how old a stored playlist may be.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
        if (themeIndex == -1) {
            themeIndex = ThemeHelper.getThemeIndex(this);
        }
        
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
        	ThemeHelper.setupActionBar(
                supportActionBar, false, themeHelper.hasStyle(this, "classic"));
        	ThemeHelper.applyTheme(this, supportActionBar, themeIndex);
        }
        
        ListView list = getListView();
        registerForContextMenu(list);
        
        boolean showStartUp = false;
        View view = findViewById(R.id.background_frosting);
        if (view != null) {
            // ARGB colour: alpha 0x7F over a dark grey, so the frosting lets about half of the
            // background through.
            view.setBackgroundColor(0x7F333333);
        }

        // These keys must match the ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // showStartUp is true when a lookup was running or the info dialog was open; the load
            // below then passes 0 as its max age.
            if (pendingItem != null) {
                showStartUp = true;
            } else {
                showStartUp = showingTrackInfo;
            }
            
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // Puts the restored title back into the view before the service reports anything new.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        pendingAutoPlay = false;
        // While the manager is already loading, no second request is sent; its broadcast will
        // deliver the playlist.
        if (!Audio150783_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(
            	this, R.array.Audio150783_track_types, R.array.Audio150783_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // For a plain start this is 86400000 ms, which is 24 hours. With a dialog involved
                // it is 0. The value reaches the manager as MAX_AGE_MILLISECS.
                long maxAge = showingTrackInfo || showStartUp ? 0 : 86400000L;
                loadPlaylist(maxAge);
            } else {
            	// Without expansion, the playlist comes straight from the four resource arrays and
            	// is shown in the same call.
            	playlist = new PlaylistBuilder(this)
		            .setFolder("Audio150783" + File.separator + "playlist_617193_617121_150783")
		            .setResources(this, R.array.Audio150783_track_files, R.array.Audio150783_track_titles, 
		            		R.array.Audio150783_track_descriptions, R.array.Audio150783_track_types)
		            .setOrder(PlaylistOrder.MANUAL)
		            .setShuffleMode(getShuffleMode())
		            .setRepeatMode(getRepeatMode())
		            .setOwner(getClass().getName())
		            .build();
            	refreshList(list);
            }
        } else {
            // On a fresh start the flags are recomputed. On recreation they were already read back
            // from the bundle.
            if (savedInstanceState == null) {
            	needRefreshAction = playlistExpandable = 
	            	Playlist.isExpandable(
	            		this, R.array.Audio150783_track_types, R.array.Audio150783_track_files);
            }
            // Puts the spinner back if an expansion is still running, for example after a
            // rotation.
            if (Audio150783_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        
        // Makes the hardware volume keys adjust music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);
        ActivityHooks.onCreate(this, layout);
        
        UsageTracker.init(this);
        
        // Keeps the rotation so onPause can tell a rotation from the user leaving.
        Display display = 
            ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

	/**
	 * Binds the audio service and registers the three broadcast receivers. Each step runs only if
	 * it is not already done, so a repeated onStart without onStop adds nothing.
	 */
	@Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        ThemeHelper.updateActionBar(getSupportActionBar(), themeIndex);
        
        streamType = PodcastPreferences.getPlayerType(this);
        progressBar = (SeekBar) findViewById(R.id.seek_bar);
        
        if (!serviceBound && !bindingInProgress) {
            // Set before bindService so a second onStart before the connection callback does not
            // bind again.
            bindingInProgress = true;
            Intent intent = new Intent(
                "com.cyroto.bestislamicringtones.soundboard.action.START", null, this, SoundboardService.class);
            intent.putExtra("com.cyroto.bestislamicringtones.extra.PLAYER_TYPE", 1);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Player broadcasts: state, now-playing text, position, track and error, all in the
        // default category.
        if (audioReceiver == null) {
            IntentFilter filter;
            filter = new IntentFilter("com.cyroto.bestislamicringtones.broadcast.STATE_CHANGED");
            filter.addAction("com.cyroto.bestislamicringtones.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.cyroto.bestislamicringtones.broadcast.POSITION_CHANGED");
            filter.addAction("com.cyroto.bestislamicringtones.broadcast.TRACK_CHANGED");
            filter.addAction("com.cyroto.bestislamicringtones.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio150783_AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        
        // Results of the ringtone service started by setItemAs.
        if (ringtoneReceiver == null) {
            IntentFilter filter;
            filter = new IntentFilter("com.cyroto.bestislamicringtones.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.cyroto.bestislamicringtones.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio150783_SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        
        // Load, not-loaded, save, expand and error results from the playlist manager requests sent
        // by loadPlaylist, savePlaylist and expandPlaylist.
        if (playlistReceiver == null) {
            IntentFilter filter;
            filter = new IntentFilter(
                "com.cyroto.bestislamicringtones.Audio150783.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.cyroto.bestislamicringtones.Audio150783.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.cyroto.bestislamicringtones.Audio150783.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.cyroto.bestislamicringtones.Audio150783.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.cyroto.bestislamicringtones.Audio150783.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio150783_PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
    }

    /**
     * Pauses the hooks, may stop playback and stores the list position.
     */
    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        if (audioService != null && audioService.isPlaying()) {
            Display display =
                ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            if (display != null) {
                int rotation = display.getRotation();
                // Same rotation means the user really left, so stop playback. A changed rotation
                // or another configuration change means recreation, and playback continues.
                if (lastRotation == rotation && !isChangingConfigurations()) {
                    startService(new Intent(
                    	audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
        }
        
        // Stores the scroll position in preferences so refreshList can restore it after the
        // playlist changes.
        saveListPosition();
        // A configuration-change teardown calls onRetainNonConfigurationInstance after this, so
        // clearing here limits the flag to that one teardown.
        retainingConfig = false;
    }

    /**
     * Applies a pending list scroll state once, after the list has its adapter again.
     */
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
     * Saves the playlist when needed and undoes everything onStart set up.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Skips the save when one is already running, so two saves never overlap.
        if (playlistExpandable && !Audio150783_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        
        // A bind still waiting for its connection is released too. Resetting bindingInProgress
        // lets the next onStart bind again.
        if (serviceBound || bindingInProgress) {
            unbindService(audioConnection);
            serviceBound = false;
            bindingInProgress = false;
        }
        
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        
        // Drops view references so none are used after the activity stops.
        trackTitleView = null;
        progressBar = null;
        
		// Only removes the spinner view; refreshMenuItem stays for the next start.
		hideRefreshProgress();

		ActivityHooks.onStop(this);
    }

    /**
     * Stops playback when the user navigates away, but not during a configuration change.
     */
    @Override
    protected void onUserLeaveHint() {
        if (audioService != null && !retainingConfig && audioService.isPlaying()) {
            startService(new Intent(
            	audioService.getStopAction(), null, this, audioService.getClass()));
        }
    }

	/**
	 * Stops playback unless the activity is only being recreated, cancels any info lookup and
	 * releases the background drawables.
	 */
	@Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        
        super.onDestroy();
        if (audioService != null && !retainingConfig && audioService.isPlaying()) {
            startService(new Intent(
            	audioService.getStopAction(), null, this, audioService.getClass()));
        }
        // A still-running loader would otherwise report to a destroyed activity.
        if (pendingLoadTask != null) {
            pendingLoadTask.cancel(true);
            pendingLoadTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    @Override
    public void onBackPressed() {
    	ActivityHooks.onBackPressed(this);
    	super.onBackPressed();
    }

    /**
     * Brings an expandable playlist up to date after a restart. An EXPANDED status expands again,
     * SAVED loads the stored file with a 24-hour max age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
			ActivityHooks.onRestart();
            PlaylistStatus status = Audio150783_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Writes every value that onCreate reads back. The list state is also kept in listState so
     * onResume can apply it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // Only written while a lookup is running, so a missing key on restore means no lookup was
        // running.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll is read from the live dialog, since trackInfoScrollY is not updated while the
        // user scrolls.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Keeps the list state until onResume, because the adapter may not be set yet at this point.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Runs each time a managed dialog is shown. Dialog 2 is filled from the track info fields;
     * dialog 3 starts the lookup whose result later opens dialog 2.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (text != null) {
                    // A null or empty title shows the track_has_no_title string instead of a
                    // blank.
                    if (trackTitle != null && trackTitle.length() > 0) {
                        text.setText(trackTitle);
                    } else {
                        text.setText(getString(R.string.track_has_no_title));
                    }
                }

                // For artist, album, year, shoutcast and description, the heading, the divider
                // line and the text are shown or hidden together. Info set by setTrackInfo clears
                // artist, album and year, so those three sections are hidden for it.
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                text = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackArtist != null && trackArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                text = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackAlbum != null && trackAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                text = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackYear != null && trackYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackShoutcast != null && trackShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                
                View descrHeading = trackInfoView.findViewById(R.id.description_heading);
                View descrLine = trackInfoView.findViewById(R.id.description_line);
                text = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackDescription != null && trackDescription.length() > 0) {
                    if (descrHeading != null) {
                        descrHeading.setVisibility(View.VISIBLE);
                    }
                    if (descrLine != null) {
                        descrLine.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackDescription);
                        text.setVisibility(View.VISIBLE);
                        
                        ScrollView scroller = 
                            (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            // Posted so it runs after the dialog has laid out the new text; a
                            // scroll applied earlier would have no content height to move through.
                            scroller.post(new ScrollRestoreLater(this, scroller));
                        }
                    }
                } else {
                    if (descrHeading != null) {
                        descrHeading.setVisibility(View.GONE);
                    }
                    if (descrLine != null) {
                        descrLine.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            if (pendingItem != null) {
                AudioItem item = pendingItem;
                // For a live stream, shoutcast info is fetched only when the URL differs from
                // lastHtml. For the same URL the dialog opens at once with the shared empty info.
                if (item.getType().isLiveStream()) {
                    if (hasChangedHtml(item.getUri())) {
                        pendingItem = item;
                        TrackExpansionListener listener = new TrackExpansionListener(this, item);
                        ShoutcastInfoLoader loader = new ShoutcastInfoLoader(listener);
                        pendingLoadTask = loader;
                        loader.execute(new String[] { item.getUri() });
                    } else {
                        showTrackInfo(item, ShoutcastInfo.empty());
                    }
                } else {
                    pendingItem = item;
                    TrackInfoLoadedCallback callback = 
                    	new TrackInfoLoadedCallback(this, item);
                    // Asset clips live under the playlist folder. With folder
                    // "Audio150783/playlist_617193_617121_150783" and URI "clip.mp3", the
                    // descriptor is opened on
                    // "Audio150783/playlist_617193_617121_150783/clip.mp3".
                    if (item.isAsset()) {
                        MetadataLoader loader = new MetadataLoader(callback);
                        pendingLoadTask = loader;
                        try {
                            String assetPath = item.getUri();
                            String folder = playlist.getFolder();
                            if (folder != null && !"".equals(folder)) {
                                assetPath = folder + "/" + assetPath;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(assetPath);
                            loader.execute(new AssetFileDescriptor[] { fd });
                        } catch (IOException e) {
                            e.printStackTrace();
                            pendingLoadTask = null;
                            pendingItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new PrepareTrackRunnable(this, item));
                            }
                        }
                    } else {
                        // Clips that are neither live nor assets are read from their URI by
                        // StreamInfoLoader.
                        StreamInfoLoader loader = new StreamInfoLoader(callback);
                        pendingLoadTask = loader;
                        loader.execute(new String[] { item.getUri() });
                    }
                }
            } else if (uiHandler != null) {
                uiHandler.post(new ShowTrackErrorRunnable(this));
            }
        }
    }

	/**
	 * True only when a service is bound and, as isSameAs reports, it holds this screen's playlist;
	 * prev and next use it to decide who moves the track.
	 */
	final boolean isPlayingHere() {
        return audioService != null && 
            playlist != null && 
            playlist.isSameAs(audioService.getPlaylist());
	}
    
    /**
     * Builds the "listening to" text for a clip. For title "Dua", artist "A", no album and
     * publisher "P" the text inside is "Dua (A, P)". With no title the URI stands alone and is not
     * repeated. With a visible URL the URI is added after a space.
     */
    private String describeItem(AudioItem item) {
        String trackText = "";
        boolean showShoutcastTitle = false;
        
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                trackText = title;

                String artist = item.getArtist();
                String album = item.getAlbum();
                String publisher = item.getPublisher();
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean havePublisher = publisher != null && publisher.length() > 0;
                if (haveArtist || haveAlbum || havePublisher) {
                    trackText += " (";
                    if (haveArtist) {
                        trackText += artist;
                        if (haveAlbum) {
                            trackText += ", " + album;
                        }
                        if (havePublisher) {
                            trackText += ", " + publisher;
                        }
                    } else if (haveAlbum) {
                        trackText += album;
                        if (havePublisher) {
                            trackText += ", " + publisher;
                        }
                    } else if (havePublisher) {
                        trackText += publisher;
                    }
                    trackText += ")";
                }
                // Only a titled clip gets its URI appended below, since an untitled one already
                // shows the URI.
                showShoutcastTitle = true;
            } else {
                title = item.getUri();
                if (title != null && title.length() > 0) {
                    trackText = item.getUri();
                }
            }
            
            if (showShoutcastTitle && item.isUrlVisible()) {
                if (trackText.length() > 0) {
                    trackText += " ";
                }
                trackText += item.getUri();
            }
        }
        
        // A null item still produces the listening_to string, wrapped around an empty text.
        return getString(R.string.listening_to, trackText);
    }

    // Fills the track info fields from the item and its shoutcast metadata.
    void setTrackInfo(AudioItem item, ShoutcastInfo metadata) {
        // The empty metadata is recognised by identity, so it must be the shared
        // ShoutcastInfo.empty() instance.
        if (metadata != null && metadata != ShoutcastInfo.empty()) {
            String newline = System.getProperty("line.separator");
            // The stream's current song goes after a blank line. For clip title "Radio" and song
            // "Track 1" this gives "Radio", two line separators, then "Track 1".
            if (metadata.getSongTitle().length() > 0) {
                trackTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                trackTitle = item.getTitle();
            }
            // Status, listeners, peak, max and bitrate each go on their own line. A status other
            // than 0 is shown as online.
            trackShoutcast = new StringBuilder()
                .append(metadata.getStatus() != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline))
                .append(newline)
                .append(getString(R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(), metadata.getUniqueListeners()))
                .append(newline)
                .append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
                .append(newline)
                .append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
                .append(newline)
                .append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
                .toString();
        } else {
            trackTitle = item.getTitle();
            trackShoutcast = "";
        }
        // Shoutcast info carries no artist, album or year, so these are emptied, which hides their
        // dialog sections.
        trackArtist = "";
        trackAlbum = "";
        trackYear = "";
        trackDescription = item.getDescription();
    }

    /**
     * False when the cache service is not bound or the URL is null or empty; otherwise the file at
     * the cache service's path for the URL must exist.
     */
    boolean isCached(String url) {
        return audioCacheService != null && url != null && url.length() > 0
            && new File(audioCacheService.getPath(url)).exists();
    }
    
    /**
     * Shows the current playlist. It creates the adapter the first time and after that only swaps
     * the playlist in, then restores the stored scroll position and runs a pending auto-play.
     */
    void refreshList(ListView list) {
        if (list != null) {
            ListAdapter adapter = getListAdapter();
            if (adapter == null) {
                setListAdapter(
                    new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio150783));
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)adapter;
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                // Reads the position written by saveListPosition; without stored values the list
                // goes to row 0 with no offset.
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            
            if (pendingAutoPlay && playlist != null && audioService != null) {
                boolean playingHere = playlist.isSameAs(audioService.getPlaylist());
                // Auto-play starts track 0 only when the service is stopped, or when it is active
                // with a different playlist, so a track already playing from this list is not
                // restarted.
                if (audioService.isStopped() || (audioService.isActive() && !playingHere)) {
                    playTrack(0);
                }
                pendingAutoPlay = false;
            }
        }
    }

    // Hands the new playlist to the audio service, keeping its current track where possible.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.touch();
                // When the service already holds a playlist equal to the current one, no index
                // mapping is needed and only the play order is carried over.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    // A service playlist that is not the same list as the new one is left alone,
                    // and the service is not handed the new list.
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's own index is trusted only while the item at that index is
                    // still its current item. Otherwise the current item is searched for in the
                    // new playlist, first as an object and then by URI.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 || 
                        !AudioItem.isSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            trackIndex = newPlaylist.indexOf(audioItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // A -1 or out-of-range result leaves the new playlist's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                newPlaylist.setPlayOrder(audioService.getPlayOrder());
            }
            // Runs whenever a service and a new playlist exist and the early return above was not
            // taken.
            audioService.setPlaylist(newPlaylist);
            audioService.reset();
        }
    }
    
    /**
     * Text for the share action, in order of preference: the service's now-playing text plus a
     * visible URL; else a description of the playlist's current clip; else the app name.
     */
    private Intent buildShareIntent() {
        String trackText = "";
        if (audioService != null && audioService.hasNowPlaying()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0) {
                // The no_track placeholder is not shared as if it were a title.
                if (!trackTitle.equals(getString(R.string.no_track))) {
                    trackText = getString(R.string.listening_to, trackTitle);
                }
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isUrlVisible()) {
                if (trackText.length() > 0) {
                    trackText += " ";
                }
                trackText += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            trackText = describeItem(playlist.getCurrentItem());
        }
        
        if (trackText.length() == 0) {
            trackText = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeIndex));
        }
        
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, trackText);
        
        return sharingIntent;
    }
    
    /**
     * Checks run in a fixed order: external storage mounted, playlist present, valid row, not a
     * live stream, and for ringtones a phone. Each failure shows its own toast. On success
     * SetRingtoneService receives the clip, its folder and the type, and reports back through
     * ringtoneReceiver.
     */
    private void setItemAs(int position, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(
                            this, 
                            getString(
                                R.string.unable_to_set_live_stream, getTypeName(type)),
                            Toast.LENGTH_LONG).show();
                    } else if (!isGsmPhone() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, 
                            R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.cyroto.bestislamicringtones.SetRingtoneService.AUDIO_ITEM",
                                        item);
                        intent.putExtra("com.cyroto.bestislamicringtones.SetRingtoneService.AUDIO_FOLDER",
                        				playlist.getFolder());
                        intent.putExtra("com.cyroto.bestislamicringtones.SetRingtoneService.RINGTONE_TYPE",
                                        type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, 
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, 
                    R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, 
                getString(R.string.unable_to_set_no_external_storage, getTypeName(type)),
                Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * True when no telephony service is returned or the phone type is anything but
     * PHONE_TYPE_NONE, so CDMA devices count as well.
     */
    private boolean isGsmPhone() {
        TelephonyManager telephonyManager = 
            (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || 
               telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    /**
     * Only the three RingtoneManager types are accepted; any other value throws
     * IllegalArgumentException, so callers must pass one of them.
     */
    private String getTypeName(int type) {
        String typeName = null;
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            typeName = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            typeName = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            typeName = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    /**
     * A null URL gives false, so a live stream without a URI opens the dialog with empty info.
     */
    boolean hasChangedHtml(String url) {
        return url != null && !url.equals(lastHtml);
    }

    /**
     * Builds the row menu. The group id picks the action, and the item id carries the raw row
     * position, which onContextItemSelected offsets again.
     */
    @Override
    public void onCreateContextMenu(
        ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        
        // Nothing is added for an invalid row, so long-pressing it shows no entries.
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry is offered only on devices with a phone.
            if (ringtoneEnabled && isGsmPhone()) {
                menu.add(
                    1, 
                    info.position, 
                    0, 
                    R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(
                    2, 
                    info.position, 
                    0, 
                    R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(
                    3, 
                    info.position, 
                    0, 
                    R.string.audio_context_menu_alarm_sound);
            }
            if (shareItemEnabled) {
                menu.add(
                    4,
                    info.position, 
                    0, 
                    R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Runs the action chosen from the row menu. The group id selects the case, and the item id
     * plus listOffset gives the playlist index.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int id = item.getItemId();
        boolean retval = false;
        // Items without an id go straight to the superclass.
        if (id != -1) {
            int position = listOffset + id;
            switch (item.getGroupId()) {
            case 1: 
                if (ringtoneEnabled) {
	                setItemAs(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2: 
                if (notificationEnabled) {
                    setItemAs(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3: 
                if (alarmEnabled) {
                    setItemAs(position, RingtoneManager.TYPE_ALARM);
                }
                break;
            // Group 13 cancels a running download for the row's URI.
            case 13: 
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            case 14: 
                playTrack(position);
                break;
            // Groups 12 and 11 download a non-live clip. The third argument to download and the
            // AUTOPLAY extra are false for 12 and true for 11. Without a bound cache service, the
            // same request is sent as a DOWNLOAD start intent.
            case 12: 
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && 
                        audioItem.isDownloadable() && 
                        !audioItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(
                            	audioItem.getUri(), false, false);
                        } else {
                            Intent intent = new Intent(
                                    "com.cyroto.bestislamicringtones.AudioCache.action.DOWNLOAD", 
                                    null, 
                                    getApplicationContext(), 
                                    AudioCacheService.class);
                            String url = audioItem.getUri();
                            intent.putExtra("com.cyroto.bestislamicringtones.extra.FROM_URI", url);
                            intent.putExtra("com.cyroto.bestislamicringtones.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 11: 
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && 
                        audioItem.isDownloadable() && 
                        !audioItem.getType().isLiveStream()) { 
                        if (audioCacheService != null) {
                            audioCacheService.download(
                            	audioItem.getUri(), false, true);
                        } else {
                            Intent intent = new Intent(
                                    "com.cyroto.bestislamicringtones.AudioCache.action.DOWNLOAD", 
                                    null, 
                                    getApplicationContext(), 
                                    AudioCacheService.class);
                            String url = audioItem.getUri();
                            intent.putExtra("com.cyroto.bestislamicringtones.extra.FROM_URI", url);
                            intent.putExtra("com.cyroto.bestislamicringtones.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;
            // Shares the row's description as plain text. describeItem never returns an empty
            // string, so the app-name fallback is kept only as a guard.
            case 4: 
                if (shareItemEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String trackText = describeItem(audioItem);
                            if (trackText.length() == 0) {
                                trackText = getString(
                                    R.string.listening_to, 
                                    ThemeHelper.getAppName(this, themeIndex));
                            }
                            
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, trackText);
                        } else {
                            Toast.makeText(
                                this,
                                R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(
                            this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case 6: 
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioItem.getType().isLiveStream();
                        // pendingItem must be set before showDialog(3), because onPrepareDialog
                        // reads it to start the lookup.
                        pendingItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            case 15: 
                playTrack(position);
                break;
            case 16: 
                if (audioService != null && playlist != null) {
                    // Pause, and stop below, act only when the row is the service's current track
                    // in this same playlist; other rows are ignored.
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.reset();
                        audioService.setResumePending(false);
                        startService(new Intent(audioService.getPauseAction(), 
                            null, 
                            this, 
                            audioService.getClass()));
                    }
                }
                break;
            case 17: 
                if (audioService != null && playlist != null) {
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.reset();
                        audioService.setResumePending(false);
                        startService(new Intent(audioService.getStopAction(), 
                            null, 
                            this, 
                            audioService.getClass()));
                    }
                }
                break;
            // Group 18 clears the row. For the playing track it also resets the service and clears
            // its current track; in either case the cache service records result 0 for the row's
            // URL.
            case 18: 
                if (audioService != null && playlist != null) {
                    boolean update = false;
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.reset();
                        audioService.setResumePending(false);
                        audioService.clearCurrentTrack();
                        update = true;
                        if (audioCacheService != null) {
                            String url = playlist.getUrl(position);
                            audioCacheService.setResult(url, 0);
                        }
                    } else {
                        if (audioCacheService != null) {
                            String url = playlist.getUrl(position);
                            audioCacheService.setResult(url, 0);
                            update = true;
                        }
                    }
                    // Redraws the rows so the cleared state shows at once.
                    if (update) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19: 
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            // Deletes the cached file, directly or through a DELETE start intent
                            // when the cache service is not bound.
                            audioCacheService.delete(audioItem.getUri());
                        } else {
                            Intent intent = new Intent(
                                    "com.cyroto.bestislamicringtones.AudioCache.action.DELETE", 
                                    null, 
                                    getApplicationContext(), 
                                    AudioCacheService.class);
                            String url = audioItem.getUri();
                            intent.putExtra("com.cyroto.bestislamicringtones.extra.FROM_URI", url);
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                // Unknown groups return the superclass result directly and skip setting retval to
                // true.
                return super.onContextItemSelected(item);
            }
            retval = true;
        } else {
            retval = super.onContextItemSelected(item);
        }
        return retval;
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Rows above the offset give a negative index and are not played.
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }
    
    /**
     * Ticks the repeat submenu entry that matches the stored mode; OFF and any other value tick
     * the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem repeatModeMenuItem = 
            menu.findItem(R.id.repeat_mode);
        if (repeatModeMenuItem != null) {
            SubMenu repeatMode = repeatModeMenuItem.getSubMenu();
            if (repeatMode != null) {
                RepeatMode mode = getRepeatMode();
                int id = R.id.repeat_mode_off;
                switch (mode) {
                case ONE_TRACK:
                    id = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    id = R.id.repeat_mode_all;
                    break;
                default:
                    break;
                }
                MenuItem repeatModeItem = repeatMode.findItem(id);
                if (repeatModeItem != null) {
                    repeatModeItem.setChecked(true);
                }
            }
        }
        
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Inflates the menus, gives the share provider an intent, and keeps or removes the refresh
     * item according to needRefreshAction.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.soundboard_list_options_menu, menu);
        
        if (shareActionEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                ShareActionProvider shareActionProvider = 
                    (ShareActionProvider)menuItem.getActionProvider();
                
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    
                    // The share text is fixed when the menu is created, so it reflects the track
                    // playing at that moment.
                    Intent intent = buildShareIntent();
                    shareActionProvider.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);
        
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // Shows a spinner that was requested before the menu existed.
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Builds the managed dialogs once per id; onPrepareDialog fills them each time they are shown.
     * 0 is the about box, 2 the track info and 3 the progress shown during a lookup.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        
        switch (id) {
        case 0:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;
            
        case 2:
            LayoutInflater inflater = LayoutInflater.from(this);
            // Kept in a field because onPrepareDialog and onSaveInstanceState read views from it
            // later.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                .setPositiveButton(
                    android.R.string.ok, 
                    new ClearFlagOnConfirm(this))
                .setOnCancelListener(
                    new ClearFlagOnDismiss(this));
            dialog = builder.create();
            break;
            
            
        case 3:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            String message = getString(R.string.getting_track_info);
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(true);
            // Cancelling the progress dialog is handled by CancelLoadOnDismiss.
            progressDialog.setOnCancelListener(
                new CancelLoadOnDismiss(this));
            break;
            
            
        default:
            dialog = super.onCreateDialog(id);
        }
        
        return dialog;
    }
    
    /**
     * Items this switch does not mark as handled go on to ThemeHelper and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService service = audioService;
            } 
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
            
        // Repeat changes from the menu pass a null message, so no toast appears; without a
        // playlist they count as unhandled.
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;
            
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;
            
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;

        case R.id.shuffle_mode_off: {
            ShuffleMode mode = ShuffleMode.SEQUENTIAL;
            break;
        }
            
        case R.id.shuffle_mode_on: {
            ShuffleMode mode = ShuffleMode.SHUFFLE;
            break;
        }
        
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            handled = true;
            break;
            
        case R.id.refresh:
            // Saves the scroll position first, so refreshList can put the list back after the
            // expanded playlist arrives.
            saveListPosition();
            expandPlaylist();
            handled = true;
            break;
            
        case R.id.share:
            startActivity(buildShareIntent());
            handled = true;
            break;
            
        default:
            break;
        }
        
        return handled || ThemeHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }
    
    /**
     * Asks the playlist manager to load the stored JSON playlist if it is no older than
     * expirationMs; the outcome arrives as a broadcast to playlistReceiver.
     */
    private void loadPlaylist(long expirationMs) {
        Intent intent = new Intent(
            "com.cyroto.bestislamicringtones.Audio150783.PlaylistManager.action.LOAD",
            null, 
            this, 
            Audio150783_PlaylistManager.class);
        intent.putExtra(
            "com.cyroto.bestislamicringtones.PlaylistManager.extra.FILENAME",
            "Audio150783_playlist.json");
        intent.putExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.MAX_AGE_MILLISECS", expirationMs);
        startService(intent);
    }

	/**
	 * Saves the current playlist to the JSON file. The playlist travels through the manager's
	 * static setCurrentPlaylist rather than the intent, so that call must come before
	 * startService.
	 */
	final void savePlaylist() {
        Intent intent = new Intent(
            "com.cyroto.bestislamicringtones.Audio150783.PlaylistManager.action.SAVE",
            null, 
            this, 
            Audio150783_PlaylistManager.class);
        intent.putExtra(
            "com.cyroto.bestislamicringtones.PlaylistManager.extra.FILENAME",
            "Audio150783_playlist.json");
        Audio150783_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

	/**
	 * Rebuilds the playlist through the manager. The new playlist has folder, order and modes but
	 * no tracks, and the manager fills it from the four resource array ids and saves it
	 * afterwards. The spinner shows until the manager reports back.
	 */
	final void expandPlaylist() {
        Intent intent = new Intent(
            "com.cyroto.bestislamicringtones.Audio150783.PlaylistManager.action.EXPAND",
            null, 
            getApplicationContext(), 
            Audio150783_PlaylistManager.class);
        // This local playlist shadows the field; the field is replaced only when the manager's
        // result comes back.
        Playlist playlist = new PlaylistBuilder(this)
            .setFolder("Audio150783" + File.separator + "playlist_617193_617121_150783")
            .setOrder(PlaylistOrder.MANUAL)
            .setShuffleMode(getShuffleMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();
        
        if (playlist != null) {
        	Audio150783_PlaylistManager.setCurrentPlaylist(playlist);
	        intent.putExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.FILES_RES_ID", 
	                R.array.Audio150783_track_files);
	        intent.putExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.TITLES_RES_ID", 
	                R.array.Audio150783_track_titles);
	        intent.putExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
	                R.array.Audio150783_track_descriptions);
	        intent.putExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
	                R.array.Audio150783_track_types);
	        intent.putExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.FILENAME",
	                        "Audio150783_playlist.json");
	        intent.putExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	        startService(intent);
	        showRefreshProgress();
        } else {
        	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        	// With nothing to expand, the list is redrawn from the current playlist.
        	refreshList(getListView());
        }
    }

	/**
	 * Stores the first visible row and its pixel offset; an index of 5 with top -20 means row 5
	 * scrolled 20 px up, which setSelectionFromTop in refreshList reproduces.
	 */
	private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = view == null ? 0 : view.getTop();
        
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                editor.commit();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Clears the pending lookup state first, so a recreation does not restart it. The dialog is
     * then opened by a runnable posted to the main thread.
     */
    void showTrackInfo(AudioItem audioItem, ShoutcastInfo metadata) {
        pendingLoadTask = null;
        pendingItem = null;
        if (uiHandler != null) {
            uiHandler.post(new Audio150783_ShowTrackDialogRunnable(this, audioItem, metadata));
        }
    }

    /**
     * Android calls this before destroying the activity for a configuration change, so onDestroy
     * then sees retainingConfig and leaves playback running.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * Applies the mode to the service and the playlist when present, and stores its name under
     * REPEAT_MODE in the shared preferences that getRepeatMode reads. A null or empty message
     * shows no toast.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        
        SharedPreferences prefs = 
            getSharedPreferences("com.cyroto.bestislamicringtones.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        
        if (message != null && message.length() > 0) {
            if (message != null && message.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }
    
    /**
     * Makes position current and asks the service to play it by TRACK_INDEX. getListAdapter must
     * already be set, since it is dereferenced without a check. Nothing is sent while the service
     * is unbound or the row has no item.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        
        ListAdapter adapter = getListAdapter();
        AudioItem item = (AudioItem)adapter.getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.reset();
            audioService.setResumePending(false);
            
            Intent intent = 
                new Intent(
                    audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.cyroto.bestislamicringtones.extra.TRACK_INDEX", position);
            startService(intent);
            // Forces setTrackTitle to look the title view up again.
            trackTitleView = null;
            // Rebinds with the play intent when the earlier binding was lost.
            if (!serviceBound) {
                bindingInProgress = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }
    
  
    /**
     * Handles the transport buttons and the repeat indicator.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.reset();
                    Intent intent = 
                        new Intent(
                            audioService.getPlayAction(), null, this, audioService.getClass());
                    // Plays the playlist's current index, or 0 without a playlist.
                    int index = 0;
                    if (playlist != null) {
                        index = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.cyroto.bestislamicringtones.extra.TRACK_INDEX", index);
                    intent.putExtra("com.cyroto.bestislamicringtones.extra.PLAYER_TYPE", 1);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(
                    	audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(
                    	audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service is playing this list, the service moves to the previous track.
                // Otherwise only the local index moves and the rows are redrawn, and nothing
                // starts playing.
                if (isPlayingHere()) {
                    startService(new Intent(
                    	audioService.getPrevAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(
                            this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingHere()) {
                    startService(new Intent(
                    	audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(
                            this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                String message;
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    ShuffleMode mode = ShuffleMode.SHUFFLE;
                    message = getString(R.string.audio_shuffle_is_on);
                } else {
                    ShuffleMode mode = ShuffleMode.SEQUENTIAL;
                    message = getString(R.string.audio_shuffle_is_off);
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Each tap moves repeat one step, OFF to ONE_TRACK to ALL_TRACKS and back to OFF,
                // with a toast naming the new mode.
                RepeatMode mode = getRepeatMode();
                switch (mode) {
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
	 * Reads the mode name stored by setRepeatMode, with OFF as the default. RepeatMode.valueOf
	 * throws IllegalArgumentException for a stored name that is not a constant. The playlist,
	 * service and OFF fallbacks apply only when no preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = 
			getSharedPreferences(
				"com.cyroto.bestislamicringtones.SoundBoardActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(
				prefs.getString("REPEAT_MODE", 
				RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}
	
    final ShuffleMode getShuffleMode() {
        ShuffleMode mode = ShuffleMode.SEQUENTIAL;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getShuffleMode();
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * The text is also kept in statusText so it survives recreation.
     */
    void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    void setCurrentTime(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }
    
    /**
     * Before the menu exists, the request is only recorded; onCreateOptionsMenu calls this again
     * once refreshMenuItem is set.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }
    
	/**
	 * Also clears any deferred request, so a later menu creation does not show a stale spinner.
	 */
	final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Drops the screen's hold on the track info lookup once it has finished or been cancelled.
     */
    static void clearPendingLoad(Audio150783 activity) {
        activity.pendingLoadTask = null;
    }

    /**
     * Forgets the clip whose track info was being fetched, so it is no longer saved for recreation.
     */
    static void dismissLoadingDialog(Audio150783 activity) {
        activity.pendingItem = null;
    }

    /**
     * New track info opens at the top of the dialog.
     */
    static void prepareTrackView(Audio150783 activity) {
        activity.trackInfoScrollY = 0;
    }

    /**
     * Records the stream whose info was fetched last, so it is not fetched again.
     */
    static void startTrackInfoLoad(Audio150783 activity, String url) {
        activity.lastHtml = url;
    }

    /**
     * Called where the playback state is refreshed; the screen keeps no static playback state, so
     * this only reads the debug flag.
     */
    static boolean refreshPlaybackState() {
        return debugEnabled;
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
    static void playPendingTrack(Audio150783 activity) {
        // audioService is read without a null check, so callers must have a bound service.
        AudioService service = activity.audioService;
        if (service.isStopped() || (service.isActive() && !activity.isPlayingHere())) {
            activity.playTrack(0);
        }
    }

    /**
     * Marks the one-time auto-play request as used, so refreshList does not start track 0 again.
     */
    static void clearPendingAutoPlay(Audio150783 activity) {
        activity.pendingAutoPlay = false;
    }

    /**
     * After this, the cache actions fall back to start intents for AudioCacheService.
     */
    static void resetCacheState(Audio150783 activity) {
        activity.audioCacheService = null;
    }
}
