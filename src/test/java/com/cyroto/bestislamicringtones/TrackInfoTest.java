/*
 * Robolectric tests of the track-info flow: a context-menu pick in group 6 makes a screen show
 * dialog 3, a ProgressDialog, while an AsyncTask reads the clip's tags, and then the info dialog,
 * managed dialog 2. Every AsyncTask is held in lookups instead of running, so a test can look at
 * the screen mid-lookup and then finish the lookups with runLookups. Tags come from
 * ShadowMediaMetadataRetriever entries keyed by Host.clip paths, and a stream's status comes from
 * a local HttpServer. The tests cover tags, failed reads, cancelling, recreation and fetching a
 * stream's status once.
 */
package com.cyroto.bestislamicringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    private final Host host = new Host();
    /**
     * Tasks handed to the AsyncTask executor, in the order they were submitted; filled only by the
     * override in holdTheLookups and emptied only by runLookups.
     */
    private final List<Runnable> lookups = new ArrayList<>();

    @Before
    public void holdTheLookups() {
        // Runs before each test, so every lookup a screen starts waits in lookups and dialog 3
        // stays up until the test calls runLookups.
        ShadowPausedAsyncTask.overrideExecutor(lookups::add);
    }

    /**
     * Reads a per-screen array such as Audio150783_track_titles or Audio150783_track_descriptions;
     * a missing array gives identifier 0, and getStringArray then throws.
     */
    private static String[] array(Activity activity, String screen, String name) {
        return activity.getResources().getStringArray(
                activity.getResources().getIdentifier(screen + "_track_" + name, "array", Host.PACKAGE));
    }

    /**
     * Imitates a long-press menu pick: the item id is the clip's position in the list, and group 6
     * is the group that these tests use to route the pick to track info.
     */
    private void askForTrackInfo(Activity activity, int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(6);
        activity.onContextItemSelected(item);
    }

    /**
     * Runs held tasks oldest first until none remain, including any that a task queues while
     * running, then idles the host so results handed back to the main thread take effect before
     * the asserts.
     */
    private void runLookups() {
        while (!lookups.isEmpty()) {
            lookups.remove(0).run();
        }
        host.idle();
    }

    /**
     * Anything not VISIBLE, whether GONE or INVISIBLE, gives null, so asserting a value on a
     * hidden field fails rather than passing on stale text.
     */
    private static String shown(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    @Test
    public void trackInfoShowsTheClipsTags() throws Exception {
        for (String screen : Host.SCREENS) {
            // Launched through a controller rather than start so the same activity can be
            // recreated later in the loop.
            ActivityController<? extends Activity> controller = host.launch(screen);
            Activity activity = controller.get();
            // Tags must be registered under clip 0's path before runLookups lets the read happen.
            ShadowMediaMetadataRetriever.addMetadata(host.clip(screen, 0), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Call to Prayer");
            ShadowMediaMetadataRetriever.addMetadata(host.clip(screen, 0), MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");

            askForTrackInfo(activity, 0);
            assertTrue(screen + " shows dialog 3 while it reads", ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            runLookups();
            Dialog info = ShadowDialog.getLatestDialog();
            assertTrue(info instanceof AlertDialog && info.isShowing());
            assertEquals(array(activity, screen, "titles")[0], shown(info, R.id.title_text));
            assertEquals("Call to Prayer", shown(info, R.id.album_text));
            assertEquals("2016", shown(info, R.id.year_text));
            assertEquals(array(activity, screen, "descriptions")[0], shown(info, R.id.description_text));
            // The artist was never registered and this clip is no stream, so both of these
            // sections must be hidden.
            assertEquals(View.GONE, info.findViewById(R.id.artist_heading).getVisibility());
            assertEquals(View.GONE, info.findViewById(R.id.shoutcast_heading).getVisibility());

            // No runLookups follows the recreate, so the album shown here must come from the
            // restored dialog and not from a fresh read.
            Activity recreated = controller.recreate().get();
            Dialog restored = ShadowDialog.getLatestDialog();
            assertNotSame(activity, recreated);
            assertEquals(screen + " keeps the dialog across recreation", "Call to Prayer", shown(restored, R.id.album_text));
            assertEquals(array(activity, screen, "titles")[0], shown(restored, R.id.title_text));
            restored.dismiss();
            recreated.finish();
        }
    }

    @Test
    public void anUnreadableClipShowsWhatTheScreenKnows() throws Exception {
        for (String screen : Host.SCREENS) {
            Activity activity = host.start(screen);
            // Makes every read of clip 1 throw, so the dialog can show only the title and
            // description from the screen's arrays, with the album and year sections hidden.
            ShadowMediaMetadataRetriever.addException(host.clip(screen, 1), new IllegalArgumentException("not audio"));
            askForTrackInfo(activity, 1);
            runLookups();
            Dialog info = ShadowDialog.getLatestDialog();
            assertEquals(array(activity, screen, "titles")[1], shown(info, R.id.title_text));
            assertEquals(array(activity, screen, "descriptions")[1], shown(info, R.id.description_text));
            assertEquals(View.GONE, info.findViewById(R.id.album_heading).getVisibility());
            assertEquals(View.GONE, info.findViewById(R.id.year_heading).getVisibility());
            info.dismiss();

            // Dialog 3 with no clip to read, as after a recreation that lost it, ends in a toast.
            activity.showDialog(3);
            host.idle();
            assertEquals(activity.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
            activity.finish();
        }
    }

    @Test
    public void cancellingDialog3CancelsTheLookup() throws Exception {
        for (String screen : Host.SCREENS) {
            Activity activity = host.start(screen);
            askForTrackInfo(activity, 2);
            Dialog progress = ShadowDialog.getLatestDialog();
            progress.cancel();
            runLookups();
            assertFalse(progress.isShowing());
            // Any dialog shown after the cancel would become the latest, so finding the cancelled
            // progress dialog still latest shows that the finished lookup opened nothing.
            assertTrue(screen + " shows no track info after a cancel", ShadowDialog.getLatestDialog() == progress);
            activity.finish();
        }
    }

    @Test
    public void aStreamShowsItsServersStatusOnce() throws Exception {
        // Serves a comma-separated status line; going by the asserts below, it shows as current
        // listeners 3 and 5, peak 9, max 100, bitrate 128 and the song Artist - Song.
        HttpServer server = Host.serve("/7.html", "<html><body>3,1,9,100,5,128,Artist - Song</body></html>");
        String stream = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            for (String screen : new String[] { "Audio150783", "Audio150785", "Audio150786" }) {
                Activity activity = host.start(screen);
                // The playlist name drops the first five characters of the screen name, so
                // Audio150783 gives Audio150783/playlist_617193_617121_150783; track 0 streams
                // from the local server, and track 1 points at port 1, where nothing listens.
                host.load(activity, screen, new PlaylistBuilder(screen + "/playlist_617193_617121_" + screen.substring(5), "")
                        .addTracks(new String[] { stream, "http://127.0.0.1:1/" }, new String[] { "Radio", "Down" },
                                new String[] { "", "" }, new String[] { "stream", "stream" })
                        .build());

                askForTrackInfo(activity, 0);
                runLookups();
                Dialog info = ShadowDialog.getLatestDialog();
                String newline = System.getProperty("line.separator");
                // The stream's own title, a blank line, then the song from the server's status,
                // joined with the platform line separator.
                assertEquals("Radio" + newline + newline + "Artist - Song", shown(info, R.id.title_text));
                assertEquals(String.join(newline, activity.getString(R.string.metadata_status_online),
                        activity.getString(R.string.metadata_current_listeners, 3, 5), activity.getString(R.string.metadata_peak_listeners, 9),
                        activity.getString(R.string.metadata_max_listeners, 100), activity.getString(R.string.metadata_bitrate, 128)),
                        shown(info, R.id.shoutcast_text));
                // Robolectric prepares a managed dialog only when it creates it; Android prepares it
                // at every show, so the dialog is removed here to be prepared again.
                info.dismiss();
                activity.removeDialog(2);

                askForTrackInfo(activity, 0);
                // No new lookup may be queued, so the status must be kept from the first fetch,
                // and after an idle the reopened dialog shows only the stream's title.
                assertTrue(screen + " fetches a stream's status once", lookups.isEmpty());
                host.idle();
                assertEquals("Radio", shown(ShadowDialog.getLatestDialog(), R.id.title_text));
                ShadowDialog.getLatestDialog().dismiss();
                activity.removeDialog(2);

                askForTrackInfo(activity, 1);
                // The lookup for the server on port 1 fails, and the dialog falls back to the
                // stream's title alone.
                runLookups();
                assertEquals("a server that can't be reached shows the stream's title", "Down",
                        shown(ShadowDialog.getLatestDialog(), R.id.title_text));
                ShadowDialog.getLatestDialog().dismiss();
                activity.finish();
            }
        } finally {
            // Stopped in finally with no delay, so the port is freed even when an assert fails.
            server.stop(0);
        }
    }
}
