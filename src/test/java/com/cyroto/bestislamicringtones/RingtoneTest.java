/*
 * Follows a row's context menu from a screen to SetRingtoneService. Groups 1 to 3 start the
 * service with the row's clip and a sound type, and group 4 shares the clip. The service, run by
 * calling onHandleIntent directly, copies the asset into MediaStore under the type's folder, sets
 * the default sound and broadcasts the outcome. Other tests cover the refusals a screen makes
 * before starting anything (no storage, no telephony, a live stream), the service's error for a
 * missing asset, and sharing from the options menu.
 */
package com.cyroto.bestislamicringtones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {
    /**
     * Prefix for both the service's extra keys and its broadcast actions.
     */
    private static final String SERVICE = "com.cyroto.bestislamicringtones.SetRingtoneService.";
    private final Host host = new Host();

    /**
     * The row is passed as the item id. The tests below show the screen acts on the clip at that
     * row for the chosen group.
     */
    private static boolean choose(Activity activity, int group, int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        return activity.onContextItemSelected(item);
    }

    /**
     * The groups of the items the screen's context menu offers for a row.
     */
    private static List<Integer> contextMenuGroups(Activity activity) {
        List<Integer> groups = new ArrayList<>();
        // This Proxy records the group of every four-argument add(group, id, order, title) and
        // returns null from every call, so it works only while the screen ignores what those calls
        // return.
        ContextMenu menu = (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(),
                new Class<?>[] { ContextMenu.class }, (proxy, method, args) -> {
                    if (method.getName().equals("add") && args.length == 4) {
                        groups.add((Integer) args[0]);
                    }
                    return null;
                });
        ListView list = ((SherlockListActivity) activity).getListView();
        // Asks for the menu of row 0 with id 0 and no view.
        activity.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(null, 0, 0));
        return groups;
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads to the end so the asset and the stored copy can be compared byte for byte.
        in.transferTo(out);
        return out.toByteArray();
    }

    @Test
    public void aClipBecomesTheRingtoneNotificationOrAlarmSound() throws Exception {
        // Parallel arrays indexed by i: menu group, RingtoneManager type, MediaStore folder and
        // the flag column that should be set to 1.
        int[] groups = { 1, 2, 3 };
        int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
        String[] dirs = { Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS };
        String[] flags = { MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
                MediaStore.Audio.AudioColumns.IS_ALARM };
        for (String screen : Host.SCREENS) {
            Activity activity = host.start(screen);
            assertEquals(Arrays.asList(1, 2, 3, 4), contextMenuGroups(activity));
            for (int i = 0; i < 3; i++) {
                // Choosing group i+1 on row i starts SetRingtoneService for clip tone(i+1).
                assertTrue(choose(activity, groups[i], i));
                Intent request = shadowOf(host.app).getNextStartedService();
                assertEquals(SetRingtoneService.class.getName(), request.getComponent().getClassName());

                // A fresh service instance handles the queued request synchronously.
                SetRingtoneService service = Robolectric.buildService(SetRingtoneService.class).create().get();
                service.onHandleIntent(request);

                // The system default for this type now points at a MediaStore entry whose bytes
                // match the asset exactly.
                Uri set = RingtoneManager.getActualDefaultRingtoneUri(host.app, types[i]);
                String folder = screen + "/playlist_617193_617121_" + screen.substring(5);
                assertArrayEquals(read(host.app.getAssets().open(folder + "/tone" + (i + 1) + ".wav")),
                        read(host.app.getContentResolver().openInputStream(set)));
                try (Cursor row = host.app.getContentResolver().query(set, null, null, null, null)) {
                    assertTrue(row.moveToFirst());
                    // For a ringtone, the entry lands under "Ringtones/" with IS_RINGTONE set to
                    // 1.
                    assertEquals(dirs[i] + "/", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)));
                    assertEquals(1, row.getInt(row.getColumnIndexOrThrow(flags[i])));
                }
                assertEquals(SERVICE + "RINGTONE_SET", lastBroadcast().getAction());
            }
            activity.finish();
        }
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void aMissingClipEndsInError() {
        SetRingtoneService service = Robolectric.buildService(SetRingtoneService.class).create().get();
        // missing.wav is not in the folder, so the service broadcasts ERROR and no default alarm
        // is set.
        service.onHandleIntent(new Intent(host.app, SetRingtoneService.class)
                .putExtra(SERVICE + "AUDIO_ITEM", new AudioItem("missing.wav", "Missing", "", Category.ASSET, "", "", ""))
                .putExtra(SERVICE + "AUDIO_FOLDER", "Audio150783/playlist_617193_617121_150783")
                .putExtra(SERVICE + "RINGTONE_TYPE", RingtoneManager.TYPE_ALARM));
        assertEquals(SERVICE + "ERROR", lastBroadcast().getAction());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void theScreensRefuseWhatCantBeSet() throws Exception {
        for (String screen : Host.SCREENS) {
            Activity activity = host.start(screen);
            // With storage unmounted, the notification choice only shows a toast naming the
            // notification sound.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
            choose(activity, 2, 0);
            assertEquals(activity.getString(R.string.unable_to_set_no_external_storage, activity.getString(R.string.notification_sound)),
                    ShadowToast.getTextOfLatestToast());
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

            // With no phone, the menu leaves out group 1, and choosing it anyway only shows the
            // wifi message.
            shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
            assertFalse("no ringtone without telephony", contextMenuGroups(activity).contains(1));
            choose(activity, 1, 0);
            assertEquals(activity.getString(R.string.unable_to_set_ringtone_on_wifi), ShadowToast.getTextOfLatestToast());
            shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
            // start() already drained the queue through idle(), so anything found here would have
            // come from the refused choices.
            assertNull("nothing was started", shadowOf(host.app).getNextStartedService());
            activity.finish();
        }
    }

    @Test
    public void aLiveStreamIsRefused() throws Exception {
        Activity activity = host.start("Audio150783");
        host.load(activity, "Audio150783", new PlaylistBuilder("Audio150783/playlist_617193_617121_150783", "")
                .addTracks(new String[] { "http://127.0.0.1/radio" }, new String[] { "Radio" }, new String[] { "" }, new String[] { "stream" })
                .build());
        // Clearing the queue ensures a started service below could only come from the alarm
        // choice.
        shadowOf(host.app).clearStartedServices();
        // Row 0 is the "stream" track, so setting it as the alarm is refused with a toast naming
        // the alarm sound.
        choose(activity, 3, 0);
        assertEquals(activity.getString(R.string.unable_to_set_live_stream, activity.getString(R.string.alarm_sound)),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host.app).getNextStartedService());
    }

    @Test
    public void theShareItemsSendTheClip() throws Exception {
        for (String screen : Host.SCREENS) {
            SherlockListActivity activity = (SherlockListActivity) host.start(screen);
            // Looked up by name because each screen has its own titles array. Index 1 is the title
            // of row 1.
            String title = (String) activity.getResources().getTextArray(
                    activity.getResources().getIdentifier(screen + "_track_titles", "array", Host.PACKAGE))[1];

            // Group 4 on row 1 sends that clip's listening_to text as plain text.
            choose(activity, 4, 1);
            Intent shared = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, shared.getAction());
            assertEquals("text/plain", shared.getType());
            assertEquals(activity.getString(R.string.listening_to, title), shared.getStringExtra(Intent.EXTRA_TEXT));

            // The options menu's share uses the clip that is playing, so row 1 is started first
            // and the same text is expected.
            activity.getListView().performItemClick(null, 1, 1);
            host.idle();
            Menu menu = new MenuBuilder(activity);
            activity.onCreateOptionsMenu(menu);
            activity.onOptionsItemSelected(menu.findItem(R.id.share));
            shared = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, shared.getAction());
            assertEquals(activity.getString(R.string.listening_to, title), shared.getStringExtra(Intent.EXTRA_TEXT));
            activity.finish();
        }
    }
}
