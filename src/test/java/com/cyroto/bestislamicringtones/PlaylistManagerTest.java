/*
 * Tests the playlist manager IntentServices of three screens by building each one and calling its
 * onHandleIntent reflectively, so the work runs synchronously on the test thread. Results are read
 * from the application's recorded broadcasts, from the manager's static current playlist and from
 * its shared preferences. The refresh test also follows a screen through the refresh menu item,
 * the EXPAND intent and the broadcasts back to it. Other tests cover loads that are missing,
 * stale, corrupt or lack a filename, expansions that fail or are cancelled, and PlaylistBuilder
 * expanding a remote m3u entry served from a loopback HTTP server.
 */
package com.cyroto.bestislamicringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Extra keys share this prefix without a screen segment, unlike the actions, which carry the
     * screen name.
     */
    private static final String EXTRA = "com.cyroto.bestislamicringtones.PlaylistManager.extra.";
    /**
     * Audio150779 is left out of this list. Each name here builds a manager class, a preferences
     * file, actions and a playlist file name.
     */
    private static final String[] MANAGED = { "Audio150783", "Audio150785", "Audio150786" };
    private final Host host = new Host();

    /**
     * Only create() runs, so no start intent is queued to the service's worker. handle() then does
     * the work on this thread.
     */
    private IntentService manager(String screen) throws Exception {
        return Robolectric.buildService(Class.forName(Host.PACKAGE + "." + screen + "_PlaylistManager")
                .asSubclass(IntentService.class)).create().get();
    }

    private static void handle(IntentService manager, Intent intent) throws Exception {
        Method onHandleIntent = manager.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
        // setAccessible lets the call go through whatever access the manager declares for
        // onHandleIntent.
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(manager, intent);
    }

    private static Playlist current(String screen) throws Exception {
        // A static getter, invoked with a null receiver.
        return (Playlist) Class.forName(Host.PACKAGE + "." + screen + "_PlaylistManager").getDeclaredMethod("getCurrentPlaylist").invoke(null);
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        // Fails with an index error if nothing has been broadcast yet. Callers use it only after
        // handling an intent that broadcasts.
        return sent.get(sent.size() - 1);
    }

    private static List<String> uris(Playlist playlist) {
        List<String> uris = new ArrayList<>();
        for (AudioItem item : playlist.getTracks()) {
            uris.add(item.getUri());
        }
        return uris;
    }

    /**
     * Tests pass 86400000 ms, which is 24 hours, or 0, which the load test shows means no age
     * limit.
     */
    private static Intent load(String screen, long maxAge) {
        return new Intent("com.cyroto.bestislamicringtones." + screen + ".PlaylistManager.action.LOAD")
                .putExtra(EXTRA + "FILENAME", screen + "_playlist.json").putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
    }

    @Test
    public void refreshExpandsSavesAndLoadsThePlaylist() throws Exception {
        for (String screen : MANAGED) {
            String broadcast = "com.cyroto.bestislamicringtones." + screen + ".PlaylistManager.broadcast.";
            // a screen whose expandable playlist its manager is still loading, as after a rotation
            host.app.getSharedPreferences("com.cyroto.bestislamicringtones." + screen + ".PlaylistManager", 0)
                    .edit().putString("STATUS", "LOADING").commit();
            // The stored status and both saved-state flags are set before setup(state), so the
            // screen's create path sees a load in progress with a refresh action.
            Bundle state = new Bundle();
            state.putBoolean("PlaylistIsExpandable", true);
            state.putBoolean("NeedRefreshAction", true);
            SherlockListActivity activity = (SherlockListActivity) Robolectric.buildActivity(
                    Class.forName(Host.PACKAGE + "." + screen).asSubclass(SherlockListActivity.class)).setup(state).get();
            host.idle();
            MenuBuilder menu = new MenuBuilder(activity);
            activity.onCreateOptionsMenu(menu);
            // Refresh shows a spinner and starts EXPAND. The intent is taken from the queue here,
            // because idle() would drop it, as it delivers only SoundboardService intents.
            activity.onOptionsItemSelected(menu.findItem(R.id.refresh));
            assertNotNull("the refresh item shows a spinner", menu.findItem(R.id.refresh).getActionView());
            Intent expand = shadowOf(host.app).getNextStartedService();
            assertEquals("com.cyroto.bestislamicringtones." + screen + ".PlaylistManager.action.EXPAND", expand.getAction());

            IntentService manager = manager(screen);
            // Expanding writes the playlist file and broadcasts PLAYLIST_EXPANDED then
            // PLAYLIST_SAVED, checked below as the last two broadcasts in that order.
            handle(manager, expand);
            assertTrue(new File(host.app.getFilesDir(), screen + "_playlist.json").exists());
            assertEquals(Arrays.asList(broadcast + "PLAYLIST_EXPANDED", broadcast + "PLAYLIST_SAVED"), Arrays.asList(
                    shadowOf(host.app).getBroadcastIntents().get(shadowOf(host.app).getBroadcastIntents().size() - 2).getAction(),
                    lastBroadcast().getAction()));
            Playlist expanded = current(screen);
            assertEquals(Arrays.asList("tone1.wav", "tone2.wav", "tone3.wav"), uris(expanded));
            // The id is the screen's asset folder, for example
            // "Audio150783/playlist_617193_617121_150783", and the tracks are that folder's three
            // tones.
            assertEquals(screen + "/playlist_617193_617121_" + screen.substring(5), expanded.getId());
            // Delivers those broadcasts to the screen, which fills its list with the three clips
            // and removes the spinner.
            host.idle();
            assertEquals("the screen shows the expanded playlist", 3, activity.getListView().getAdapter().getCount());
            assertNull(menu.findItem(R.id.refresh).getActionView());
            assertEquals("SAVED", host.app.getSharedPreferences("com.cyroto.bestislamicringtones." + screen + ".PlaylistManager", 0)
                    .getString("STATUS", null));

            // The file written just now is well under a day old, so it loads, and uris and titles
            // survive the round trip through the file.
            handle(manager, load(screen, 86400000L));
            assertEquals(broadcast + "PLAYLIST_LOADED", lastBroadcast().getAction());
            Playlist loaded = current(screen);
            assertEquals(uris(expanded), uris(loaded));
            assertEquals(expanded.getItem(2).getTitle(), loaded.getItem(2).getTitle());

            // the screen's receiver shows what was loaded, here a playlist of one clip
            host.load(activity, screen, new PlaylistBuilder(expanded.getId(), "").tracks(expanded.getTracks().subList(0, 1)).build());
            // After the one-clip playlist above is broadcast, the list shrinks to one row, so the
            // screen shows the manager's current playlist rather than re-reading the file.
            ListView list = activity.getListView();
            assertEquals(1, list.getAdapter().getCount());
            activity.finish();
        }
    }

    @Test
    public void aMissingOrOldPlaylistIsNotLoaded() throws Exception {
        for (String screen : MANAGED) {
            IntentService manager = manager(screen);
            // No file has been written in this test yet, so the first load reports NOT_FOUND.
            handle(manager, load(screen, 86400000L));
            assertEquals("com.cyroto.bestislamicringtones." + screen + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
                    lastBroadcast().getAction());
            assertEquals("NOT_FOUND", lastBroadcast().getStringExtra(EXTRA + "STATUS"));

            Playlist old = new PlaylistBuilder(screen + "/folder", "").createdAt(System.currentTimeMillis() - 2 * 86400000L)
                    .addTracks(new String[] { "a.wav" }, new String[] { "A" }, new String[] { "" }, new String[] { "asset" }).build();
            // Created two days before now and loaded with a one-day limit, this file is STALE. The
            // load with 0 then accepts it at any age.
            new PlaylistFile(old).write(host.app, screen + "_playlist.json");
            handle(manager, load(screen, 86400000L));
            assertEquals("STALE", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
            handle(manager, load(screen, 0));
            assertEquals("without a maximum age any age will do",
                    "com.cyroto.bestislamicringtones." + screen + ".PlaylistManager.broadcast.PLAYLIST_LOADED", lastBroadcast().getAction());

            // Mode 0 replaces the file, so the next load reads only this text and reports
            // ERROR_LOADING.
            try (OutputStream out = host.app.openFileOutput(screen + "_playlist.json", 0)) {
                out.write("not a playlist".getBytes(StandardCharsets.UTF_8));
            }
            handle(manager, load(screen, 0));
            assertEquals("a file that is not a playlist fails to load", "ERROR_LOADING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));

            // A LOAD with no filename extra fails the same way.
            handle(manager, new Intent("com.cyroto.bestislamicringtones." + screen + ".PlaylistManager.action.LOAD"));
            assertEquals("ERROR_LOADING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
        }
    }

    @Test
    public void anExpansionWithoutAPlaylistOrAfterCancelFails() throws Exception {
        for (String screen : MANAGED) {
            Intent expand = new Intent("com.cyroto.bestislamicringtones." + screen + ".PlaylistManager.action.EXPAND");
            // With no current playlist, EXPAND broadcasts ERROR with status ERROR_EXPANDING.
            Host.setCurrentPlaylist(screen, null);
            IntentService manager = manager(screen);
            handle(manager, expand);
            assertEquals("com.cyroto.bestislamicringtones." + screen + ".PlaylistManager.broadcast.ERROR", lastBroadcast().getAction());
            assertEquals("ERROR_EXPANDING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));

            Host.setCurrentPlaylist(screen, new PlaylistBuilder(screen, "").build());
            // CANCEL goes in through onStartCommand, as it would arrive while an expansion is
            // pending. The next EXPAND handled then ends as cancelled.
            manager.onStartCommand(new Intent("com.cyroto.bestislamicringtones." + screen + ".PlaylistManager.action.CANCEL"), 0, 1);
            // Counting first makes the expansion's broadcast the one at index sent. The check
            // below shows it is the only one, and the stored status matches it.
            int sent = shadowOf(host.app).getBroadcastIntents().size();
            handle(manager, expand);
            assertEquals("CANCELLED_EXPANDING", shadowOf(host.app).getBroadcastIntents().get(sent).getStringExtra(EXTRA + "STATUS"));
            assertEquals("one broadcast tells of the cancel", sent + 1, shadowOf(host.app).getBroadcastIntents().size());
            assertEquals("CANCELLED_EXPANDING", host.app.getSharedPreferences("com.cyroto.bestislamicringtones." + screen + ".PlaylistManager", 0)
                    .getString("STATUS", null));
        }
    }

    @Test
    public void aRemotePlaylistEntryExpandsIntoItsTracks() throws Exception {
        // The list has one #EXTINF title for a relative entry, a blank line, and an absolute entry
        // with no title.
        HttpServer server = Host.serve("/list.m3u", "#EXTM3U\n#EXTINF:12,First call\nclips/one.mp3\n\nhttp://127.0.0.1/two.mp3\n");
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Playlist playlist = new PlaylistBuilder("remote", "")
                    .addTracks(new String[] { base + "/list.m3u", "a.wav" }, new String[] { "Calls", "A" },
                            new String[] { "From the web", "" }, new String[] { "playlist", "asset" })
                    .build();
            // The relative entry is resolved against the list's URL, the absolute one is kept, and
            // the asset entry follows. Two input entries thus give three tracks.
            assertEquals(Arrays.asList(base + "/clips/one.mp3", "http://127.0.0.1/two.mp3", "a.wav"), uris(playlist));
            assertEquals("First call", playlist.getItem(0).getTitle());
            // A track without #EXTINF takes the title given for the playlist entry, and tracks
            // from a remote list are downloadable.
            assertEquals("Calls", playlist.getItem(1).getTitle());
            assertTrue(playlist.getItem(1).isDownloadable());

            // The missing path falls outside the served context and gets a 404, so build() returns
            // null. Title and description arrays may be empty here.
            assertNull("an unreachable list fails the build", new PlaylistBuilder("remote", "")
                    .addTracks(new String[] { base + "/missing.m3u" }, new String[0], new String[0], new String[] { "playlist" }).build());
            assertNull("an unknown type fails the build", new PlaylistBuilder("remote", "")
                    .addTracks(new String[] { "a.wav" }, new String[0], new String[0], new String[] { "video" }).build());
        } finally {
            // In finally with no delay, so a failed assertion still frees the port.
            server.stop(0);
        }
    }
}
