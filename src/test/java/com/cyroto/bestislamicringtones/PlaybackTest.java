/*
 * Drives the four screens through list taps, transport buttons and menus against the shared Host
 * player. It checks that the service plays the tapped clip and that position, state changes and
 * error messages come back to the screen. It checks that the repeat indicator and menu store a
 * mode and that the end of a clip follows it. The last two tests call Playlist directly, without
 * an activity, to pin down next/previous stepping under each repeat mode and how shuffle orders
 * are walked and copied. Every UI step is followed by idle() so that start intents and broadcasts
 * are processed before asserting.
 */
package com.cyroto.bestislamicringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own service and
     * shadow listeners.
     */
    private final Host host = new Host();

    /**
     * The file name and key must match what the screens write. The value is null when nothing is
     * stored, as right after the repeat test clears the file.
     */
    private static String storedRepeatMode(Context context) {
        return context.getSharedPreferences("com.cyroto.bestislamicringtones.SoundBoardActivity", Context.MODE_PRIVATE)
                .getString("REPEAT_MODE", null);
    }

    @Test
    public void tappingAClipPlaysItAndTheControlsAndBroadcastsReachTheScreen() throws Exception {
        for (String screen : Host.SCREENS) {
            Activity activity = host.start(screen);
            ListView list = activity.findViewById(android.R.id.list);
            // A one-element array lets the anonymous observer count change notifications from a
            // captured local.
            int[] redraws = new int[1];
            list.getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    redraws[0]++;
                }
            });

            // Clicks row 1, the second clip, with a real row view from the adapter.
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            host.idle();
            assertTrue(screen, host.player.isPlaying());
            // Equality works through the offset-based data source, so this shows the service
            // opened tone2.wav of this screen's own folder.
            assertEquals(host.clip(screen, 1), host.lastMediaPlayer.getDataSource());
            assertEquals(ShadowMediaPlayer.State.STARTED, host.lastMediaPlayer.getState());
            assertEquals(list.getAdapter().getItem(1), host.player.getCurrentItem());
            // A count above zero shows the screen's adapter notified its observers after the
            // service changed state.
            assertTrue(screen + " redraws its rows on STATE_CHANGED", redraws[0] > 0);

            host.play(Duration.ofMillis(1500));
            TextView time = activity.findViewById(R.id.time_current);
            // 1500 ms into the clip shows "0:01", so the display counts whole elapsed seconds and
            // does not round up to 0:02.
            assertEquals(screen + " shows the position", "0:01", time.getText().toString());

            activity.findViewById(R.id.pause).performClick();
            host.idle();
            assertTrue(host.player.isPaused());
            activity.findViewById(R.id.play).performClick();
            host.idle();
            assertTrue(host.player.isPlaying());
            // Next from row 1 goes to row 2 and previous comes back to row 1. Manual steps inside
            // the list do not depend on the repeat mode.
            activity.findViewById(R.id.next).performClick();
            host.idle();
            assertEquals(list.getAdapter().getItem(2), host.player.getCurrentItem());
            activity.findViewById(R.id.prev).performClick();
            host.idle();
            assertEquals(list.getAdapter().getItem(1), host.player.getCurrentItem());
            activity.findViewById(R.id.stop).performClick();
            host.idle();
            assertTrue(host.player.isStopped());

            // The error is sent straight from the service, and the screen shows its text in the
            // title view.
            host.player.broadcastError("Can't play that");
            host.idle();
            assertEquals("Can't play that", ((TextView) activity.findViewById(R.id.track_title)).getText().toString());
            // Finishing lets the next screen in the loop start fresh. The Host service, and
            // whatever it is playing, carries over.
            activity.finish();
        }
    }

    @Test
    public void anotherClipStartsFromItsBeginningWhileOneIsPausedAndPlayContinuesThePausedOne() throws Exception {
        Activity activity = host.start("Audio150783");
        ListView list = activity.findViewById(android.R.id.list);
        // A null view works here because the screen's click handling uses only the position.
        list.performItemClick(null, 0, 0);
        host.idle();
        activity.findViewById(R.id.pause).performClick();
        host.idle();
        // A new tap while paused starts clip index 2 on a new player in STARTED state, rather than
        // resuming the paused clip 0.
        list.performItemClick(null, 2, 2);
        host.idle();
        assertEquals(host.clip("Audio150783", 2), host.lastMediaPlayer.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, host.lastMediaPlayer.getState());
        assertEquals(list.getAdapter().getItem(2), host.player.getCurrentItem());

        activity.findViewById(R.id.pause).performClick();
        host.idle();
        // Previous while paused also loads clip index 1 afresh, and the position of 0 shows it
        // starts from the beginning.
        activity.findViewById(R.id.prev).performClick();
        host.idle();
        assertEquals(host.clip("Audio150783", 1), host.lastMediaPlayer.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, host.lastMediaPlayer.getState());
        assertEquals(0, host.player.getPosition());

        host.play(Duration.ofMillis(1500));
        // Kept so that the assertSame below can prove Play resumed this player rather than making
        // another.
        ShadowMediaPlayer paused = host.lastMediaPlayer;
        activity.findViewById(R.id.pause).performClick();
        host.idle();
        activity.findViewById(R.id.play).performClick();
        host.idle();
        assertSame(paused, host.lastMediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, paused.getState());
        // getPosition counts whole seconds here: the 1500 ms played before pausing gives 1.
        assertEquals(1, host.player.getPosition());
    }

    @Test
    public void theRepeatBoxAndMenuSetTheModeAndAClipsEndFollowsIt() throws Exception {
        for (String screen : Host.SCREENS) {
            SherlockListActivity activity = (SherlockListActivity) host.start(screen);
            // Clearing and committing synchronously makes the first tap start from the
            // stored-nothing state, so the cycle below begins at ONE_TRACK.
            activity.getSharedPreferences("com.cyroto.bestislamicringtones.SoundBoardActivity", Context.MODE_PRIVATE)
                    .edit().clear().commit();
            ListView list = activity.getListView();

            List<String> toasts = new ArrayList<>();
            List<String> modes = new ArrayList<>();
            // Each tap advances the mode and shows a toast, so both are read right after that tap.
            // Three taps come back to OFF.
            for (int i = 0; i < 3; i++) {
                activity.findViewById(R.id.indicator_repeat_box).performClick();
                toasts.add(ShadowToast.getTextOfLatestToast());
                modes.add(storedRepeatMode(activity));
            }
            assertEquals(Arrays.asList("ONE_TRACK", "ALL_TRACKS", "OFF"), modes);
            assertEquals(Arrays.asList(activity.getString(R.string.repeating_current_song),
                    activity.getString(R.string.repeating_all_songs), activity.getString(R.string.repeat_is_off)), toasts);

            // An ActionBarSherlock MenuBuilder gives the activity a menu to inflate into without
            // an action bar.
            Menu menu = new MenuBuilder(activity);
            activity.onCreateOptionsMenu(menu);
            activity.onOptionsItemSelected(menu.findItem(R.id.repeat_mode_all));
            assertEquals("ALL_TRACKS", storedRepeatMode(activity));
            // Preparing the menu checks the item of the stored mode inside the repeat submenu.
            activity.onPrepareOptionsMenu(menu);
            assertTrue(menu.findItem(R.id.repeat_mode).getSubMenu().findItem(R.id.repeat_mode_all).isChecked());

            // ALL_TRACKS: the last clip's end goes on to the first
            list.performItemClick(null, 2, 2);
            host.idle();
            // Index 2 is the last of each screen's three clips. 2100 ms passes its 2000 ms end,
            // and under ALL_TRACKS the service moves to item 0.
            host.play(Duration.ofMillis(2100));
            host.idle();
            assertEquals(screen, list.getAdapter().getItem(0), host.player.getCurrentItem());

            // ONE_TRACK: the clip plays again
            activity.onOptionsItemSelected(menu.findItem(R.id.repeat_mode_single));
            // Item 0 is playing since the wrap. Another 2100 ms ends it, and ONE_TRACK starts item
            // 0 again instead of moving to item 1.
            host.play(Duration.ofMillis(2100));
            host.idle();
            assertEquals(list.getAdapter().getItem(0), host.player.getCurrentItem());
            assertTrue(host.player.isPlaying());

            // OFF: the last clip's end stops playback
            activity.onOptionsItemSelected(menu.findItem(R.id.repeat_mode_off));
            list.performItemClick(null, 2, 2);
            host.idle();
            // With OFF, the end of the last clip leaves the service stopped instead of wrapping to
            // item 0.
            host.play(Duration.ofMillis(2100));
            host.idle();
            assertTrue(host.player.isStopped());

            // Starting item 0 first gives the options menu's stop something to stop.
            list.performItemClick(null, 0, 0);
            host.idle();
            activity.onOptionsItemSelected(menu.findItem(R.id.stop));
            host.idle();
            assertTrue("the options menu's stop stops the service", host.player.isStopped());
            activity.finish();
        }
    }

    /**
     * Three asset clips, so index 2 is always the last one. A current index of -1 means no clip is
     * current.
     */
    private static Playlist playlist(RepeatMode mode, int current) {
        List<AudioItem> clips = new ArrayList<>();
        for (String name : new String[] { "a.wav", "b.wav", "c.wav" }) {
            clips.add(new AudioItem(name, name, "", Category.ASSET, "", "", ""));
        }
        Playlist playlist = new Playlist("folder", "", "", "", 0, "", PlaylistOrder.MANUAL, clips);
        playlist.setRepeatMode(mode);
        playlist.setCurrentIndex(current);
        return playlist;
    }

    @Test
    public void nextAndPreviousFollowTheRepeatMode() {
        // next(COMPLETED) returns -1 to end the playlist, while next(MANUAL) never leaves the
        // range.
        assertEquals("OFF: the end of the last clip ends the playlist", -1, playlist(RepeatMode.OFF, 2).next(AdvanceReason.COMPLETED));
        assertEquals("OFF: a request stays on the last clip", 2, playlist(RepeatMode.OFF, 2).next(AdvanceReason.MANUAL));
        assertEquals(1, playlist(RepeatMode.OFF, 0).next(AdvanceReason.COMPLETED));
        // ONE_TRACK repeats only when a clip ends. A manual next still steps from 1 to 2.
        assertEquals("ONE_TRACK: a clip's end plays it again", 1, playlist(RepeatMode.ONE_TRACK, 1).next(AdvanceReason.COMPLETED));
        assertEquals("ONE_TRACK: a request moves on", 2, playlist(RepeatMode.ONE_TRACK, 1).next(AdvanceReason.MANUAL));
        assertEquals("ALL_TRACKS wraps forward", 0, playlist(RepeatMode.ALL_TRACKS, 2).next(AdvanceReason.COMPLETED));
        assertEquals("ALL_TRACKS wraps back", 2, playlist(RepeatMode.ALL_TRACKS, 0).previous());
        assertEquals("only ALL_TRACKS wraps back", 0, playlist(RepeatMode.ONE_TRACK, 0).previous());
        // Starting from -1, both next and previous give 0, whatever the mode.
        assertEquals("without a current clip both go to the first", 0, playlist(RepeatMode.OFF, -1).next(AdvanceReason.COMPLETED));
        assertEquals(0, playlist(RepeatMode.ALL_TRACKS, -1).previous());
    }

    @Test
    public void shuffleWalksARandomOrderThatCopiesCarryOver() {
        Playlist shuffled = playlist(RepeatMode.ALL_TRACKS, -1);
        shuffled.setShuffleMode(ShuffleMode.SHUFFLE);
        int[] order = shuffled.getPlayOrder();
        // Sorting a clone shows the order is a permutation of 0..2 without disturbing the order
        // itself.
        int[] sorted = order.clone();
        Arrays.sort(sorted);
        assertTrue(Arrays.equals(new int[] { 0, 1, 2 }, sorted));
        List<Integer> walked = new ArrayList<>();
        // With no current clip, the first step yields order[0] and later steps follow the order.
        // The fourth wraps back to order[0] because of ALL_TRACKS.
        for (int i = 0; i < 4; i++) {
            walked.add(shuffled.next(AdvanceReason.COMPLETED));
        }
        assertEquals(Arrays.asList(order[0], order[1], order[2], order[0]), walked);

        // The copy has the same order and current clip order[1], so a manual next returns
        // order[2], the next entry in the order rather than index plus one.
        Playlist copy = playlist(RepeatMode.OFF, order[1]);
        copy.setPlayOrder(order);
        assertEquals(order[2], copy.next(AdvanceReason.MANUAL));
        // A one-entry order for a three-clip playlist is refused, and afterwards getPlayOrder is
        // null rather than the order set before.
        copy.setPlayOrder(new int[] { 0 });
        assertNull("an order of other tracks is not taken", copy.getPlayOrder());
        // Going back to SEQUENTIAL drops the shuffle order.
        shuffled.setShuffleMode(ShuffleMode.SEQUENTIAL);
        assertNull(shuffled.getPlayOrder());
    }
}
