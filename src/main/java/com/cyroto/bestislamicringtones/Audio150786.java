/*
 * Shows one fixed set of audio clips in a list and controls playback by sending action intents to
 * whatever AudioService the audio connection supplies. Playlist loading, expanding and saving are
 * handed to Audio150786_PlaylistManager through intents. Results come back as broadcasts to
 * receivers that onStart registers and onStop removes, each built with this activity. The context
 * menu can set a clip as ringtone, notification or alarm through SetRingtoneService, share it, or
 * pass downloads to AudioCacheService. Track info is fetched by async loaders while dialog 3 shows
 * progress, and dialog 2 displays the text kept in the trackInfo fields.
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

/**
 * onClick dispatches on the view id for play, pause, stop, previous, next and the shuffle and
 * repeat indicators. Many fields are package-visible, and several static helpers take the activity
 * as an argument, so that the companion listener, receiver and runnable classes can read and
 * change this screen's state.
 */
@SuppressWarnings({"deprecation", "unused"})
public class Audio150786 extends SherlockListActivity implements
        View.OnClickListener
{
    // Static, so every instance shares it; refreshPlaybackState is the only method here that reads
    // it.
    private static boolean DEBUG = true;
    // Used once in onCreate to ask whether a style named "classic" exists, which decides how
    // ThemeHelper sets up the action bar.
    private static StyleLookup themeResolver = new StyleLookup();

    // Set true in onRetainNonConfigurationInstance and cleared at the end of onPause. While it is
    // true, onDestroy and onUserLeaveHint leave playback running, so that a recreation for a
    // configuration change does not stop the track.
    private boolean retainingInstance;
    // ListView scroll state that onSaveInstanceState writes and onRestoreInstanceState reads back.
    // onResume applies it once and then clears it, so a later resume does not move the list again.
    private Parcelable listState;
    // onStop cancels this task and drops the reference.
    private ExpandTask infoLoader;
    // The refresh action found in onCreateOptionsMenu, or null when that action was removed or no
    // menu has been built yet; showProgress and hideProgress change its action view.
    private MenuItem refreshMenuItem;
    // Remembers a progress request made while refreshMenuItem was still null; onCreateOptionsMenu
    // then shows the spinner. The flag is saved across recreation.
    private boolean startProgressWhenReady;
    // Whether the options menu keeps its refresh item. onCreate sets it when the playlist is
    // expandable, and the value is saved across recreation.
    private boolean needRefreshAction;
    // When true, the next updateList that has both a playlist and a service may start track 0, and
    // then it clears the flag. onCreate resets it to false.
    boolean pendingAutoPlay;
    // Added to every adapter position to get a playlist index, in onListItemClick,
    // onCreateContextMenu and onContextItemSelected.
    private int listOffset;
    // True while the track info dialog is up. It is saved across recreation, and when it is set
    // onCreate loads the playlist with a max age of 0.
    boolean showingTrackInfo;
    // The content view of dialog 2, inflated in onCreateDialog. onPrepareDialog fills it in, and
    // onSaveInstanceState reads its scroll offset.
    private View trackInfoView;
    boolean cacheServiceBound;
    // -1 means not yet resolved; onCreate replaces it with the index from
    // ThemeHelper.getThemeIndex, which buildShareIntent and onStart then pass on.
    int themeStyle = -1;
    // Read from PodcastPreferences again on every onStart.
    private PlayerType streamType = PlayerType.STREAM;

    // Looked up in onStart and set to null in onStop, so it is only non-null while the activity is
    // started.
    SeekBar seekBar;
    // Found lazily by setCurrentTime on first use and then kept.
    TextView currentTimeView;
    // Cached by showStatus. playTrack and onStop set it to null so that the next showStatus looks
    // the view up again in the current layout.
    private TextView trackTitleView;
    private ImageView frostingView;
    // The last text given to showStatus. It is saved in the instance state and shown again by
    // onCreate.
    private String statusText;

    // A single Toast created by setRepeatMode with empty text and then given each new message, so
    // quick repeat-mode changes reuse one toast.
    private Toast toast = null;
    // Stays null until onCreate builds the playlist from resources or a load broadcast supplies
    // one, so most users check it for null first.
    Playlist playlist;
    ExpandTask trackTask;

    // Supplied through the ServiceConnection objects, which receive this activity. onDestroy sets
    // audioService to null, and resetCacheState does the same for cacheService.
    AudioService audioService;
    AudioCacheService cacheService;
    // serviceBound means the connection is live. bindPending runs from a bindService call until
    // onStop. onStart binds only when both are false; playTrack checks only serviceBound.
    boolean serviceBound = false;
    private boolean bindPending = false;

    // Each receiver is non-null exactly while it is registered: onStart creates and registers it,
    // and onStop unregisters it and sets it to null.
    private Audio150786_AudioServiceReceiver audioReceiver;
    private Audio150786_PlaylistManagerReceiver playlistReceiver;
    private Audio150786_SetRingtoneReceiver ringtoneReceiver;

    // Each flag gates one context-menu action, both where onCreateContextMenu adds the entry and
    // where onContextItemSelected handles it. shareMenuEnabled instead gates the share action in
    // the options menu.
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    // Computed from the track type and file resource arrays. When true, the playlist is loaded
    // from or expanded into the JSON file, saved in onStop and reloaded in onRestart; when false,
    // it is built straight from the resource arrays.
    private boolean playlistIsExpandable;
    // Text shown in dialog 2. fillTrackInfo sets these fields, they are saved and restored across
    // recreation, and onPrepareDialog hides any row whose string is null or empty.
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    // Vertical scroll of the dialog's ScrollView. It is saved only while the dialog is showing and
    // reset to 0 by prepareTrackView.
    int trackInfoScrollY;
    boolean blinkVisible = false;

    // The clip whose info is being fetched. Context action 6 sets it before showDialog(3), and
    // onSaveInstanceState stores it under "GettingTrackInfo" so that onCreate can notice the fetch
    // was still pending.
    AudioItem pendingItem;
    // The info loader that is running, if any. onDestroy cancels it, and clearPendingLoad and
    // showTrackInfo drop the reference.
    ExpandTask infoTask;
    // The stream URI recorded by startTrackInfoLoad and compared by isNewHtml. It is volatile, so
    // a write made on any thread is seen by later reads.
    volatile String lastBadHtml;

    // A plain Handler created with the activity, bound to the looper of the thread that constructs
    // it, so posted runnables run on that thread.
    private final Handler handler = new Handler();

    private ServiceConnection audioConnection = new PlaybackServiceConnection(this);
    private ServiceConnection cacheConnection = new Audio150786_CacheServiceConnection(this);

    // Built with a blink runnable that receives this activity.
    private ListRenderer listRenderer = new ListRenderer(new Audio150786_BlinkRunnable(this));
    // The display rotation captured in onCreate, or -1 if there was no display; onPause compares
    // it with the rotation at that moment.
    private int rotation = -1;

    Runnable refreshRunnable = new Audio150786_ProgressUpdateRunnable(this);

    
    // Builds the share text for one clip: the title, then any non-empty artist, album and
    // publisher in brackets, then the URI if the item allows it, all wrapped in
    // R.string.listening_to. A null item, or an item with neither title nor URI, yields the format
    // applied to an empty string.
    private String describeItem(AudioItem item)
    {
        String result;
    
        if (item != null) {
            result = item.getTitle();
            if ((result != null) && (result.length() > 0)) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String genre = item.getPublisher();
                boolean hasArtist = ((artist != null) && (artist.length() > 0));
                boolean hasAlbum = ((album != null) && (album.length() > 0));
                boolean hasGenre = ((genre != null) && (genre.length() > 0));
                if (hasArtist || hasAlbum || hasGenre) {
                    // sep starts as the opening bracket and becomes a comma after the first part.
                    // Example: title "A", artist "B", no album, publisher "C" gives "A (B", then
                    // "A (B, C", then "A (B, C)".
                    String sep = " (";
                    String text = result;
                    if (hasArtist) {
                        text += sep + artist;
                        sep = ", ";
                        if (hasAlbum) {
                            text += sep + album;
                            sep = ", ";
                        }
                        if (hasGenre) {
                            text += sep + genre;
                        }
                    } else if (hasAlbum) {
                        text += sep + album;
                        sep = ", ";
                        if (hasGenre) {
                            text += sep + genre;
                        }
                    } else if (hasGenre) {
                        text += sep + genre;
                    }
                    text += ")";
                    result = text;
                }
                // This branch is reached only with a non-empty title, so the space always goes in
                // before the URI.
                if (item.isUrlVisible()) {
                    if (result.length() > 0) {
                        result += " ";
                    }
                    result += item.getUri();
                }
            } else {
                // Without a title the URI stands in for it, whether or not isUrlVisible is set.
                String url = item.getUri();
                if ((url != null) && (url.length() > 0)) {
                    result = item.getUri();
                } else {
                    result = "";
                }
            }
        } else {
            result = "";
        }
    
        return getString(R.string.listening_to, result);
    }

    // Sends a request to SetRingtoneService carrying the item, the playlist folder and the
    // RingtoneManager type. The outcome comes back as a RINGTONE_SET or ERROR broadcast to
    // ringtoneReceiver. Each failed check shows its own long toast: no mounted external storage,
    // no playlist, an invalid position, a live stream, or the ringtone type when isGsmPhone is
    // false.
    private void setAsRingtone(int position, int type)
    {
        String sdState = Environment.getExternalStorageState();
        // Only the MEDIA_MOUNTED state passes; read-only or shared storage takes the no-storage
        // message.
        if (Environment.MEDIA_MOUNTED.equals(sdState)) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (! item.getType().isLiveStream()) {
                        // Notification and alarm sounds are allowed on any device; the ringtone
                        // type also needs isGsmPhone to be true, the same test that decides
                        // whether onCreateContextMenu offers the entry.
                        if (isGsmPhone() || (type != RingtoneManager.TYPE_RINGTONE)) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.cyroto.bestislamicringtones.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.cyroto.bestislamicringtones.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("com.cyroto.bestislamicringtones.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 
                                           Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // getTypeLabel throws for any type outside the three RingtoneManager
                        // constants, and every caller passes one of those three.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                       getTypeLabel(type)), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                   Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                           getTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    // Asks the playlist manager to load the JSON file that expandPlaylist and savePlaylist also
    // use. expire is a maximum age in milliseconds: onCreate passes 0 or 24L*60*60*1000 =
    // 86,400,000, and onRestart passes 86,400,000. The loaded playlist arrives later as a
    // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to playlistReceiver.
    private void loadPlaylist(long expire)
    {
        Intent intent = new Intent("com.cyroto.bestislamicringtones.Audio150786.PlaylistManager.action.LOAD", 
                                   null, this, Audio150786_PlaylistManager.class);
        intent.putExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.FILENAME",
                "Audio150786_playlist.json");
        intent.putExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.MAX_AGE_MILLISECS", expire);
        startService(intent);
    }

    // Shows the current playlist. The adapter is created once and later only given the new
    // playlist, so the ListView keeps the same adapter. The list scroll saved by saveListPosition
    // is then restored, and a pending auto-play is handled. A null listView skips all of this,
    // pendingAutoPlay included.
    void updateList(ListView listView)
    {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, 
                                                              R.layout.audio_list_row_audio150786);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
    
            // "listIndex" and "listTop" are written by saveListPosition into the same per-activity
            // preferences; the first time, both default to 0, the top of the list.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            if (pendingAutoPlay && (playlist != null) && (audioService != null)) {
                boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
                // Example: if the service is stopped, track 0 plays; if it is active on another
                // playlist, track 0 replaces it; if it is active on this playlist, it carries on.
                // The flag is cleared in every case, so auto-play is tried at most once.
                if (audioService.isStopped() || (audioService.isActive() && (! isCurrentPlaylist))) {
                    playTrack(0);
                }
                pendingAutoPlay = false;
            }
        }
    }

    // Fills the track info dialog fields from the item and, for streams, its server metadata.
    void fillTrackInfo(AudioItem item, ShoutcastInfo metadata)
    {
        // The != test compares references, so only the exact object returned by empty() counts as
        // having no metadata.
        if ((metadata != null) && (metadata != ShoutcastInfo.empty())) {
            String newline = System.getProperty("line.separator");
            // The server's song title follows the clip title after a blank line, for example
            // "Clip", an empty line, then "Song".
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // A non-zero status reads as online. The listener counts and the bitrate each go on
            // their own line through formatted resource strings.
            trackInfoShoutcast = new StringBuilder()
                    .append((metadata.getStatus() != 0)
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always emptied here, so onPrepareDialog hides those three
        // rows for any info filled in by this method.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    // Clears the pending item and task reference first, so a state save after this point no longer
    // records a fetch in progress. The dialog work is then posted to handler rather than run
    // inline.
    void showTrackInfo(AudioItem item, ShoutcastInfo metadata)
    {
        pendingItem = null;
        infoTask = null;
        if (handler != null) {
            handler.post(new TrackPlayRunnable(this, item, metadata));
        }
    }

    // Applies the mode to the service and to the playlist, whichever exist, and stores its name
    // under "REPEAT_MODE" in the shared file that getRepeatMode reads. A null or empty msg, as the
    // options-menu path passes, skips the toast.
    private void setRepeatMode(RepeatMode mode, String msg)
    {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    
        SharedPreferences prefs = getSharedPreferences(
                    "com.cyroto.bestislamicringtones.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
               prefsEditor.putString("REPEAT_MODE", mode.name());
               // commit writes synchronously, so a getRepeatMode call straight after this sees the
               // new value.
               prefsEditor.commit();
            }
        }
        if ((msg != null) && (msg.length() > 0)) {
            if ((msg != null) && (msg.length() > 0)) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(msg);
                    toast.show();
                }
            }
        }
    }

    // True only when a cache service is bound, the URI is non-empty, and a file exists at the path
    // the cache service maps it to; with no bound cache service it is always false.
    boolean isCached(String uri)
    {
        return ((cacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(cacheService.getPath(uri)).exists());
    }

    // False for null and for the URI last recorded by startTrackInfoLoad. onPrepareDialog uses it
    // to avoid fetching the same stream's metadata again and shows empty metadata instead.
    boolean isNewHtml(String html)
    {
        return ((html != null) && (! html.equals(lastBadHtml)));
    }

    // Makes index the playlist's current track, hands the playlist to the service, and sends the
    // service's play action with the index. It reads the item through the list adapter, so index
    // must be a valid adapter position and the adapter must already be set. Nothing is sent while
    // no service is connected.
    void playTrack(int index)
    {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.reset();
            audioService.setResumePending(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, 
                                       this, audioService.getClass());
            intent.putExtra("com.cyroto.bestislamicringtones.extra.TRACK_INDEX", index);

            startService(intent);
            // Dropping the cached title view makes the next showStatus look it up again.
            trackTitleView = null;

            // startService has already been called, so this bind only attaches to the running
            // service; bindPending marks the call until onStop.
            if (! serviceBound) {
                bindPending = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    // Hands a freshly loaded playlist to the service, keeping the service's current track selected.
    void syncServicePlaylist(Playlist newPlaylist)
    {
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                // From here on, current is the service's playlist and newPlaylist replaces it.
                // When current equals this activity's playlist, the index mapping is skipped and
                // only the play order is copied.
                Playlist.touch();
                if (! current.isEqualTo(playlist)) {
                    // A service holding an unrelated playlist is left untouched and keeps it.
                    if (! current.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service playlist's index is kept if it still points at the service's
                    // current item. Otherwise that item is looked up in the new list, first as an
                    // item and then by URI. Example: index -1 with the current item found at 5 in
                    // the new list sets index 5.
                    int index = current.getCurrentIndex();
                    if ((index == -1) || 
                        (! AudioItem.isSame(current.getItem(index), audioService.getCurrentItem()))) 
                    {
                        AudioItem curItem = audioService.getCurrentItem();
                        if (curItem != null) {
                            index = newPlaylist.indexOf(curItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(curItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // When the lookup fails, index stays -1 and the new playlist keeps its own
                    // current index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlayOrder(audioService.getPlayOrder());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.reset();
        }
    }

    // Stores the text so that onSaveInstanceState can keep it, then shows it if the title view
    // exists in the current layout.
    void showStatus(String status)
    {
        statusText = status;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(status);
        }
    }

    // Maps a RingtoneManager type to its display string; any other value throws
    // IllegalArgumentException.
    private String getTypeLabel(int type)
    {
        String result;

        switch (type) {
        case RingtoneManager.TYPE_ALARM :
            result = getString(R.string.alarm_sound);
            break;

        case RingtoneManager.TYPE_NOTIFICATION :
            result = getString(R.string.notification_sound);
            break;

        case RingtoneManager.TYPE_RINGTONE :
            result = getString(R.string.ringtone);
            break;

        default :
            throw new IllegalArgumentException("Invalid type: " + type);
        }

        return result;
    }

    // Registers a playlist that has a folder, order and modes but no tracks as the manager's
    // current playlist. It then asks the manager to fill it from the four resource arrays and save
    // the result to the JSON file. The spinner stays up until hideProgress is called.
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.cyroto.bestislamicringtones.Audio150786.PlaylistManager.action.EXPAND", 
                                   null, getApplicationContext(), Audio150786_PlaylistManager.class);
        Playlist p = new PlaylistBuilder(this)
                .setFolder("Audio150786/playlist_617193_617121_150786")
                .setOrder(PlaylistOrder.MANUAL)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        // If the builder yields no playlist, the list is redrawn with whatever playlist this
        // screen already has.
        if (p != null) {
            Audio150786_PlaylistManager.setCurrentPlaylist(p);
            intent.putExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio150786_track_files);
            intent.putExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio150786_track_titles);
            intent.putExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
                    R.array.Audio150786_track_descriptions);
            intent.putExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio150786_track_types);
            intent.putExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.FILENAME",
                    "Audio150786_playlist.json");
            intent.putExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    // Reads the stored mode name, defaulting to OFF. The playlist, then the service, then OFF are
    // used only when the preferences object itself is null. RepeatMode.valueOf expects the stored
    // text to be one of the enum's names, which setRepeatMode guarantees by writing mode.name().
    final RepeatMode getRepeatMode()
    {
        SharedPreferences prefs = getSharedPreferences(
                    "com.cyroto.bestislamicringtones.SoundBoardActivity", MODE_PRIVATE);
        RepeatMode repeatMode = null;
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(prefs.getString(
                    "REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    final ShuffleMode getShuffleMode()
    {
        ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getShuffleMode();
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    // Saves the first visible row and the pixel offset of its top, so that updateList can put the
    // list back at the same scroll with setSelectionFromTop. An empty list has no child 0, so the
    // offset is saved as 0.
    private void saveListPosition()
    {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                editor.commit();
            }
        }
    }

    // Compares playlists with isSameAs only; it is true even when the service is paused or stopped
    // on this playlist.
    final boolean isPlayingPlaylist()
    {
        return ((audioService != null) && (playlist != null) 
            && playlist.isSameAs(audioService.getPlaylist()));
    }

    // True when no TelephonyManager is returned or when the phone type is anything but
    // PHONE_TYPE_NONE, so it is false only on devices that report no voice radio.
    private boolean isGsmPhone()
    {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return ((manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    // Picks the share text in order: the service's now-playing text (skipped when it equals the
    // no-track string), with the current item's URI if it is visible; otherwise describeItem of
    // the playlist's current track; otherwise the app name. All of it is wrapped in listening_to
    // and sent as a plain-text ACTION_SEND intent.
    private Intent buildShareIntent()
    {
        String description = "";
        if ((audioService != null) && audioService.hasNowPlaying()) {
            String title = audioService.getNowPlayingText();
            if ((title != null) && (title.length() > 0)
                    && (! title.equals(getString(R.string.no_track)))) {
                description = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if ((item != null) && item.isUrlVisible()) {
                if (description.length() > 0) {
                    description += " ";
                }
                description += item.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            description = describeItem(playlist.getCurrentItem());
        }

        if (description.length() == 0) {
            description = getString(R.string.listening_to, 
                    com.cyroto.bestislamicringtones.ThemeHelper.getAppName(this, themeStyle));
        }

        Intent result = new Intent(android.content.Intent.ACTION_SEND);
        result.setType("text/plain");
        result.putExtra(Intent.EXTRA_TEXT, description);

        return result;
    }

    // Shows an indeterminate spinner in place of the refresh item. Before onCreateOptionsMenu has
    // run it only sets the flag, and the menu shows the spinner once it is built.
    private void showProgress()
    {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    // Also clears the deferred request, so a menu built later does not show the spinner again.
    final void hideProgress()
    {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    // The intent carries only the file name; the playlist itself goes through the manager's static
    // current-playlist slot, which must be set before the service runs.
    final void savePlaylist()
    {
        Intent intent = new Intent("com.cyroto.bestislamicringtones.Audio150786.PlaylistManager.action.SAVE", 
                null, this, Audio150786_PlaylistManager.class);
        intent.putExtra("com.cyroto.bestislamicringtones.PlaylistManager.extra.FILENAME",
                "Audio150786_playlist.json");
        Audio150786_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // The hooks run before super, while the activity has not yet begun to finish.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        if (view != null) {
            int id = view.getId();
            Intent intent;

            // Play resends the whole playlist, resets the service, and starts from the playlist's
            // current index, or from index 0 when there is no playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.reset();
                    intent = new Intent(audioService.getPlayAction(), null, 
                            this, audioService.getClass());
                    int index = ((playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.cyroto.bestislamicringtones.extra.TRACK_INDEX", index);
                    intent.putExtra("com.cyroto.bestislamicringtones.extra.PLAYER_TYPE", 1);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    intent = new Intent(audioService.getPauseAction(), null, 
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, 
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // While the service plays this playlist, previous and next go to it as actions.
                // Otherwise only the playlist's current index moves, and the list is redrawn to
                // show the new selection.
                if (isPlayingPlaylist()) {
                    intent = new Intent(audioService.getPrevAction(), null, 
                            this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    intent = new Intent(audioService.getNextAction(), null, 
                            this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                ShuffleMode mode;
                String msg;
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    mode = ShuffleMode.SHUFFLE;
                    msg = getString(R.string.audio_shuffle_is_on);
                } else {
                    mode = ShuffleMode.SEQUENTIAL;
                    msg = getString(R.string.audio_shuffle_is_off);
                }
            } else if (id == R.id.indicator_repeat_box) {
               // Each press cycles the repeat mode OFF, ONE_TRACK, ALL_TRACKS and back to OFF, and
               // toasts a message for the new mode.
               RepeatMode mode = getRepeatMode();

               switch (mode) {
               case OFF :
                   setRepeatMode(RepeatMode.ONE_TRACK, 
                                 getString(R.string.repeating_current_song));
                   break;

               case ONE_TRACK :
                   setRepeatMode(RepeatMode.ALL_TRACKS, 
                                 getString(R.string.repeating_all_songs));
                   break;

               case ALL_TRACKS :
                   setRepeatMode(RepeatMode.OFF, 
                                 getString(R.string.repeat_is_off));
                   break;
               }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean result = false;
        // The item id is the adapter position that onCreateContextMenu stored; adding listOffset
        // gives the playlist index. An id of -1 is left to the superclass.
        int position = item.getItemId();
        if (position != -1) {
            position += listOffset;
            // The menu group id selects the action for the chosen track.
            switch (item.getGroupId()) {
            case 1 :
                if (ringtoneEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2 :
                if (notificationEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3 :
                if (alarmEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                }
                break;

            case 4 :
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String description = describeItem(audioItem);
                            if (description.length() == 0) {
                                description = getString(R.string.listening_to, 
                                        com.cyroto.bestislamicringtones.ThemeHelper.getAppName(
                                                this, themeStyle));
                            }
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, description);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                           Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            // Remembers the clip and opens progress dialog 3; onPrepareDialog then starts the
            // matching info loader.
            case 6 :
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        pendingItem = audioItem;
                        showDialog(3);
                    }
                }
                break;

            // Cases 11 and 12 differ only in the last download argument, which the fallback intent
            // sends as AUTOPLAY true or false. Without a bound cache service the download is
            // requested by intent. Live streams and items that are not downloadable are skipped.
            case 11 :
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if ((audioItem != null) && audioItem.isDownloadable() 
                            && (! audioItem.getType().isLiveStream())) {
                        if (cacheService != null) {
                            cacheService.download(audioItem.getUri(), false, true);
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

            case 12 :
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if ((audioItem != null) && audioItem.isDownloadable() 
                            && (! audioItem.getType().isLiveStream())) {
                        if (cacheService != null) {
                            cacheService.download(audioItem.getUri(), false, false);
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

            // Cancelling needs the bound cache service; with no connection nothing happens.
            case 13 :
                if ((playlist != null) && (cacheService != null)) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;

            case 14 :
                playTrack(position);
                break;

            case 15 :
                playTrack(position);
                break;                    

            // Pause, stop and clear act only when the position is the current track of the
            // playlist the service holds; a menu on any other row does nothing to playback.
            case 16 :
                if ((audioService != null) && (playlist != null)) {
                    boolean isCurrent = (playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position));
                    if (isCurrent) {
                        audioService.reset();
                        audioService.setResumePending(false);
                        Intent intent = new Intent(audioService.getPauseAction(),
                                                   null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            case 17 :
                if ((audioService != null) && (playlist != null)) {
                    boolean isCurrent = (playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position));
                    if (isCurrent) {
                        audioService.reset();
                        audioService.setResumePending(false);
                        Intent intent = new Intent(audioService.getStopAction(),
                                                   null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            case 18 :
                if ((audioService != null) && (playlist != null)) {
                    boolean changed = false;
                    boolean isCurrent = (playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position));
                    if (isCurrent) {
                        audioService.reset();
                        audioService.setResumePending(false);
                        audioService.clearCurrentTrack();
                        changed = true;
                    }
                    // Resets the cache result stored for the track's URL to 0, whether or not the
                    // track was current, and redraws the list when anything changed.
                    if (cacheService != null) {
                        cacheService.setResult(playlist.getUrl(position), 0);
                        changed = true;
                    }
                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case 19 :
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (cacheService != null) {
                            cacheService.delete(audioItem.getUri());
                        } else {
                            Intent intent = new Intent("com.cyroto.bestislamicringtones.AudioCache.action.DELETE", 
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.cyroto.bestislamicringtones.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;

            // Unknown groups return the superclass result directly and skip setting result to
            // true.
            default :
                return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The theme index is resolved only once per instance, so a value set earlier is kept.
        if (themeStyle == -1) {
            themeStyle = com.cyroto.bestislamicringtones.ThemeHelper.getThemeIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            com.cyroto.bestislamicringtones.ThemeHelper.setupActionBar(actionBar, false,
                    themeResolver.hasStyle(this, "classic"));
            com.cyroto.bestislamicringtones.ThemeHelper.applyTheme(this, actionBar, themeStyle);
        }

        ListView listView = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        View v = findViewById(R.id.background_frosting);
        if (v != null) {
            v.setBackgroundColor(0x7F333333);
        }

        boolean needsInfo = false;
        if (savedInstanceState != null) {
            // The chained assignment restores showingTrackInfo and also seeds needsInfo, which a
            // pending item can set as well.
            needsInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                needsInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                showStatus(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingAutoPlay = false;

        // When no load or expand is already running, this instance decides how to get its
        // playlist. Otherwise an earlier instance's request is still in flight, and its result
        // reaches the receiver registered in onStart.
        if (! Audio150786_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistIsExpandable = Playlist.isExpandable(this, 
                    R.array.Audio150786_track_types, R.array.Audio150786_track_files);

            if (playlistIsExpandable) {
                needRefreshAction = true;
                // The max age is 0 while the info dialog is up or info was being fetched, and
                // otherwise 24 hours (24 * 60 * 60 * 1000 = 86,400,000 ms).
                loadPlaylist((showingTrackInfo || needsInfo) ? 0L : 24L * 60 * 60 * 1000);
            } else {
                // A playlist that is not expandable is built synchronously from the resource
                // arrays and shown at once, with no broadcast round trip.
                playlist = new PlaylistBuilder(this)
                        .setFolder("Audio150786/playlist_617193_617121_150786")
                        .setResources(this, 
                                R.array.Audio150786_track_files, 
                                R.array.Audio150786_track_titles, 
                                R.array.Audio150786_track_descriptions, 
                                R.array.Audio150786_track_types)
                        .setOrder(PlaylistOrder.MANUAL)
                        .setShuffleMode(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();

                updateList(listView);
            }
        } else {
            // On a fresh start during a load, the expandable flag and refresh action are worked
            // out here; after recreation they came from the saved state.
            if (savedInstanceState == null) {
                playlistIsExpandable = Playlist.isExpandable(this, 
                        R.array.Audio150786_track_types, R.array.Audio150786_track_files);
                needRefreshAction = playlistIsExpandable;
            }

            if (Audio150786_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));


        UsageTracker.init(this);

        // The rotation captured here is what onPause compares against.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, 
            ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Entries are added with the raw adapter position as their id, and onContextItemSelected
        // adds listOffset again, so this index and the one handled there match.
        int position = info.position + listOffset;
        if ((playlist != null) && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry appears only where setAsRingtone would accept it, so the menu
            // does not offer an action that would only show the error toast.
            if (ringtoneEnabled && isGsmPhone()) {
                menu.add(1, info.position, 0, 
                        com.cyroto.bestislamicringtones.R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, 
                        com.cyroto.bestislamicringtones.R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, 
                        com.cyroto.bestislamicringtones.R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, 
                        com.cyroto.bestislamicringtones.R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch (id) {
        case 0 : // about
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;

        case 2 : // track info
            // The view is inflated each time the dialog is created and kept in trackInfoView, so
            // onPrepareDialog always fills the view of the current dialog.
            trackInfoView = LayoutInflater.from(this).inflate(
                    R.layout.audio_track_info, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new Audio150786_OkClickListener(this))
                .setOnCancelListener(new Audio150786_DismissListener(this));
            dialog = builder.create();
            break;

        case 3 : // progress while getting track info
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling the progress dialog goes to a listener that receives this activity, so it
            // can act on the running fetch.
            progressDialog.setOnCancelListener(new Audio150786_CancelDownloadListener(this));
            break;

        default :
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        // The share menu is inflated before the default menu, so the share item comes before the
        // refresh item.
        inflater.inflate(R.menu.soundboard_list_options_menu, menu); 

        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareAction = (ShareActionProvider) shareItem.getActionProvider();
                if (shareAction != null) {
                    shareAction.setShareHistoryFileName("share_history.xml");
                    // The share intent is built now, so it reflects whatever track is current when
                    // the menu is created.
                    shareAction.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is captured only when the refresh action is wanted; otherwise it is
        // removed and refreshMenuItem stays null, so showProgress just records the request.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        // Playback is stopped only when the activity is being destroyed without being retained for
        // a configuration change.
        if (audioService != null) {
            if (! retainingInstance) {
                if (audioService.isPlaying()) {
                    Intent intent = new Intent(audioService.getStopAction(), null, 
                            this, audioService.getClass());
                    startService(intent);
                }
            }
        }
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        // Dropping the frosting view's drawables releases its images along with the activity.
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        int itemIndex = position + listOffset;
        // Adapter positions become playlist indexes through listOffset; a negative result is
        // ignored.
        if (itemIndex >= 0) {
            playTrack(itemIndex);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
    
        switch (item.getItemId()) {
        case R.id.stop :
           if (audioService != null) {
               Intent intent = new Intent(audioService.getStopAction(), null, 
                       this, audioService.getClass());
               startService(intent);
           }
           handled = true;
           break;

        case R.id.refresh :
            // The scroll position is saved first, so updateList can restore it once the expanded
            // playlist arrives.
            saveListPosition();
            expandPlaylist();
            handled = true;
            break;

        case R.id.share :
            startActivity(buildShareIntent());
            handled = true;
            break;

        case R.id.shuffle_mode_on :
            {
                ShuffleMode mode = ShuffleMode.SHUFFLE;
            }
            break;

        case R.id.shuffle_mode_off :
            {
                ShuffleMode mode = ShuffleMode.SEQUENTIAL;
            }
            break;

        // The repeat-mode items count as handled only when a playlist exists; otherwise they fall
        // through to ThemeHelper and then to the superclass.
        case R.id.repeat_mode_off :
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_single :
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_all :
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;

        case R.id.goto_current_track :
            Toast.makeText(this, R.string.no_current_track, 
                           Toast.LENGTH_LONG).show();
            handled = true;
            break;
        }

        // Items not handled above go to ThemeHelper first and reach the superclass only if it
        // declines them.
        if (! handled) {
            handled = ThemeHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onPause()
    {
        ActivityHooks.onPause(this);
        super.onPause();

        // Playback stops only if the rotation still matches the one captured in onCreate. A pause
        // caused by rotating the screen or another configuration change leaves it playing.
        if ((audioService != null) && audioService.isPlaying()) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            if (display != null) {
                int newRotation = display.getRotation();
                if (rotation == newRotation && !isChangingConfigurations()) {
                    Intent intent = new Intent(audioService.getStopAction(), null, 
                            this, audioService.getClass());
                    startService(intent);
                }
            }
        }

        // The list scroll is saved on every pause, and the retain flag is cleared so that it holds
        // only until the next pause.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        case 2 :
            // Filled each time the dialog is shown. The title always appears, with a fallback
            // string when it is empty. Each of the other five rows shows its heading, line and
            // text only when its string is non-empty, and otherwise all three are GONE.
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView titleView = 
                    (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View header = trackInfoView.findViewById(R.id.artist_heading);
                View separator = trackInfoView.findViewById(R.id.artist_line);
                TextView valueView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(trackInfoArtist);
                        valueView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                }
                header = trackInfoView.findViewById(R.id.album_heading);
                separator = trackInfoView.findViewById(R.id.album_line);
                valueView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(trackInfoAlbum);
                        valueView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                }
                header = trackInfoView.findViewById(R.id.year_heading);
                separator = trackInfoView.findViewById(R.id.year_line);
                valueView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(trackInfoYear);
                        valueView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                }
                header = trackInfoView.findViewById(R.id.shoutcast_heading);
                separator = trackInfoView.findViewById(R.id.shoutcast_line);
                valueView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(trackInfoShoutcast);
                        valueView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                }
                header = trackInfoView.findViewById(R.id.description_heading);
                separator = trackInfoView.findViewById(R.id.description_line);
                valueView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (valueView != null) {
                        valueView.setText(trackInfoDescription);
                        valueView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so that the saved trackInfoScrollY is applied after the
                            // description text has been laid out.
                            scrollView.post(new ScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (valueView != null) {
                        valueView.setVisibility(View.GONE);
                    }
                }
            }
            break;

        case 3 :
            // Starts the loader that fits the clip and keeps it in infoTask. The loader's callback
            // receives this activity and the clip, which is how the result reaches the dialog.
            // With no pending item, an error runnable is posted instead.
            AudioItem item = pendingItem;
            if (item != null) {
                String uri = item.getUri();
                if (item.getType().isLiveStream()) {
                    // A stream whose URI matches the last recorded one is not fetched again; it
                    // shows with empty server metadata.
                    if (isNewHtml(uri)) {
                        pendingItem = item;
                        Audio150786_TrackLoadCallback callback = new Audio150786_TrackLoadCallback(this, item);
                        ShoutcastInfoLoader loader = new ShoutcastInfoLoader(callback);
                        infoTask = loader;
                        loader.execute(uri);
                    } else {
                        showTrackInfo(item, ShoutcastInfo.empty());
                    }
                } else {
                    pendingItem = item;
                    Audio150786_TrackInfoCallback callback = new Audio150786_TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        MetadataLoader loader = new MetadataLoader(callback);
                        infoTask = loader;
                        try {
                            // Asset paths are relative to the playlist folder. For example, uri
                            // "a.mp3" in folder "Audio150786/playlist_617193_617121_150786" opens
                            // "Audio150786/playlist_617193_617121_150786/a.mp3".
                            String path = uri;
                            String folder = playlist.getFolder();
                            if ((folder != null) && (! "".equals(folder))) {
                                path = folder + "/" + path;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(path);
                            loader.execute(new AssetFileDescriptor[] { fd });
                        } catch (IOException exc) {
                            exc.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            AudioItem infoItem = item;
                            if (handler != null) {
                                handler.post(new Audio150786_TrackInfoRunnable(this, infoItem));
                            }
                        }
                    } else {
                        // Any other item is read by URI with a stream loader.
                        StreamInfoLoader loader = new StreamInfoLoader(callback);
                        infoTask = loader;
                        loader.execute(uri);
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(new Audio150786_TrackInfoErrorRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem parentItem = menu.findItem(R.id.repeat_mode);
        if (parentItem != null) {
            SubMenu subMenu = parentItem.getSubMenu();
            if (subMenu != null) {
                // The repeat-off item is the default and stays checked for OFF; the other two
                // modes move the check to their own item.
                int itemId = R.id.repeat_mode_off;
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                case ONE_TRACK :
                    itemId = R.id.repeat_mode_single;
                    break;

                case ALL_TRACKS :
                    itemId = R.id.repeat_mode_all;
                    break;
                }
                parentItem = subMenu.findItem(itemId);
                if (parentItem != null) {
                    parentItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Only expandable playlists are refreshed on restart. The status stored by the manager
        // decides whether to expand again or reload the saved file with a 24-hour max age; any
        // other status leaves the playlist as it is.
        if (playlistIsExpandable) {        
            ActivityHooks.onRestart();
            PlaylistStatus status = Audio150786_PlaylistManager.getStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24L * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The saved list state is applied once and then dropped, so it affects only the first
        // resume after restoring.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    @Override 
    public Object onRetainNonConfigurationInstance()
    { 
       // Marks the instance as being retained, which keeps playback running through the onDestroy
       // that follows.
       retainingInstance = true;
       return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The keys written here must match the ones onCreate and onRestoreInstanceState read,
        // "LastBad7Html" included.
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
           outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live view and stored only while the dialog is
        // showing; otherwise onCreate reads the default 0.
        if (showingTrackInfo && (trackInfoView != null)) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                trackInfoScrollY = v.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityHooks.onStart(this);
        com.cyroto.bestislamicringtones.ThemeHelper.updateActionBar(getSupportActionBar(), themeStyle);

        // The player type and seek bar are refreshed on every start, because onStop cleared the
        // seek bar.
        streamType = PodcastPreferences.getPlayerType(this);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);

        // Binds to SoundboardService with its START action unless a bind is live or pending;
        // onStop releases it, so each start binds again.
        if (!serviceBound) {
            if (! bindPending) {
                bindPending = true;
                Intent intent = new Intent("com.cyroto.bestislamicringtones.soundboard.action.START", null, 
                        this, SoundboardService.class);
                intent.putExtra("com.cyroto.bestislamicringtones.extra.PLAYER_TYPE", 1);
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
        // Each receiver is registered only if onStop has cleared it, so a second onStart cannot
        // register it twice.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.cyroto.bestislamicringtones.broadcast.STATE_CHANGED");
            filter.addAction("com.cyroto.bestislamicringtones.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.cyroto.bestislamicringtones.broadcast.POSITION_CHANGED");
            filter.addAction("com.cyroto.bestislamicringtones.broadcast.TRACK_CHANGED");
            filter.addAction("com.cyroto.bestislamicringtones.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio150786_AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.cyroto.bestislamicringtones.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.cyroto.bestislamicringtones.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio150786_SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.cyroto.bestislamicringtones.Audio150786.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "com.cyroto.bestislamicringtones.Audio150786.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                    "com.cyroto.bestislamicringtones.Audio150786.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.cyroto.bestislamicringtones.Audio150786.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.cyroto.bestislamicringtones.Audio150786.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio150786_PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding it.
        if (playlistIsExpandable) {
            if (! Audio150786_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (infoLoader != null) {
            infoLoader.cancel(true);
            infoLoader = null;
        }

        // bindPending is cleared together with the binding, so the next onStart binds again. A bind
        // still waiting for its connection is released too.
        if (serviceBound || bindPending) {
            unbindService(audioConnection);
            serviceBound = false;
            bindPending = false;
        }

        // The receivers registered in onStart are removed here, so broadcasts are handled only
        // while the activity is started.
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

        // The cached views belong to this start; the next onStart and showStatus look them up
        // again. Stopping also clears any spinner and any deferred progress request.
        trackTitleView = null;

        seekBar = null;
        hideProgress();
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        // Leaving by user choice stops a playing track unless the instance is being retained for
        // recreation.
        if (audioService != null) {
            if (! retainingInstance) {
                if (audioService.isPlaying()) {
                    Intent intent = new Intent(audioService.getStopAction(), null, 
                            this, audioService.getClass());
                    startService(intent);
                }
            }
        }
    }

    /**
     * Drops the screen's hold on the track info lookup once it has finished or been cancelled.
     */
    static void clearPendingLoad(Audio150786 activity)
    {
        activity.infoTask = null;
    }

    /**
     * Forgets the clip whose track info was being fetched, so it is no longer saved for recreation.
     */
    static void dismissLoadingDialog(Audio150786 activity)
    {
        activity.pendingItem = null;
    }

    /**
     * New track info opens at the top of the dialog.
     */
    static void prepareTrackView(Audio150786 activity)
    {
        activity.trackInfoScrollY = 0;
    }

    /**
     * Records the stream whose info was fetched last, so it is not fetched again.
     */
    static void startTrackInfoLoad(Audio150786 activity, String url)
    {
        activity.lastBadHtml = url;
    }

    /**
     * Called where the playback state is refreshed; the screen keeps no static playback state, so
     * this only reads the debug flag.
     */
    static boolean refreshPlaybackState()
    {
        return DEBUG;
    }

    /**
     * The repeat mode stored by the screens, for the service connection to hand to the service.
     */
    static RepeatMode getCurrentMode()
    {
        return PodcastPreferences.getRepeatMode(ActivityHooks.getContext());
    }

    /**
     * Plays the first clip when the service is idle or busy with another playlist.
     */
    static void playPendingTrack(Audio150786 activity)
    {
        // The caller must make sure audioService is set, because it is used without a null check.
        AudioService service = activity.audioService;
        if (service.isStopped() || (service.isActive() && !activity.isPlayingPlaylist())) {
            activity.playTrack(0);
        }
    }

    // Cancels auto-play, so the next updateList will not start track 0.
    static void clearPendingAutoPlay(Audio150786 activity)
    {
        activity.pendingAutoPlay = false;
    }

    // Drops the cache service reference, so isCached returns false and the download and delete
    // actions fall back to sending intents.
    static void resetCacheState(Audio150786 activity)
    {
        activity.cacheService = null;
    }

    // Looks the time label up lazily and keeps it; if the layout has no such view, the text is
    // dropped.
    void setCurrentTime(String text)
    {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }
}
