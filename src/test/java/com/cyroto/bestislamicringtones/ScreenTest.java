/*
 * Robolectric tests that start each screen named in Host.SCREENS and check what a user meets
 * there: a launcher entry with three titled rows, the options menu, launching another screen by
 * class name, and an ad fallback that leaves the layout alone. Host supplies the package name, the
 * screen list and the start and idle calls. Each test finishes what it starts, so one screen's
 * dialogs and toasts don't carry into the next screen's checks.
 */
package com.cyroto.bestislamicringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    private static final String PACKAGE = Host.PACKAGE;
    private final Host host = new Host();

    /**
     * Starts each screen as the launcher does and checks it lists its three clips by title. With
     * -Dscreen=AudioX only that screen is started, and what it shows is printed.
     */
    @Test
    public void eachScreenOpensFromTheLauncherAndListsItsClips() throws Exception {
        // Matches what a home screen sends, limited to this package, so the query returns only
        // this app's launchable activities; their fully qualified class names are collected for
        // the per-screen check.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PACKAGE);
        List<String> launchable = new ArrayList<>();
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
            launchable.add(info.activityInfo.name);
        }
        String only = System.getProperty("screen");
        String[] screens = only != null ? new String[] { only } : Host.SCREENS;
        for (String screen : screens) {
            // Screen names are simple class names, so Audio150783 is checked as
            // com.cyroto.bestislamicringtones.Audio150783, and a -Dscreen value must be written
            // the same way.
            assertTrue(screen + " has no launcher entry", launchable.contains(PACKAGE + "." + screen));
            Activity activity = host.start(screen);
            ListView list = activity.findViewById(android.R.id.list);
            ListAdapter adapter = list.getAdapter();
            assertEquals(3, adapter.getCount());
            // The expected titles live in an array named after the screen, such as
            // Audio150783_track_titles; getIdentifier gives 0 when it is missing and
            // getStringArray then throws, so every screen needs one.
            String[] titles = activity.getResources().getStringArray(activity.getResources().getIdentifier(screen + "_track_titles", "array", PACKAGE));
            StringBuilder shown = new StringBuilder(activity.getTitle() + "\n");
            for (int i = 0; i < adapter.getCount(); i++) {
                // Each row is inflated fresh with no view to reuse, and row i must show title i of
                // the array.
                TextView title = adapter.getView(i, null, list).findViewById(R.id.row_title);
                assertEquals(titles[i], title.getText().toString());
                shown.append("  ").append(title.getText()).append('\n');
            }
            if (only != null) {
                System.out.print(shown);
            }
        }
    }

    @Test
    public void theOptionsMenuOpensAboutAndSaysWhenNothingPlays() throws Exception {
        for (String screen : Host.SCREENS) {
            SherlockListActivity activity = (SherlockListActivity) host.start(screen);
            // A fresh MenuBuilder for each screen keeps one screen's items out of the next
            // screen's checks.
            Menu menu = new MenuBuilder(activity);
            activity.onCreateOptionsMenu(menu);
            assertNull("only an expanded playlist can be refreshed", menu.findItem(R.id.refresh));

            // Nothing has been played on a newly started screen, so this item can only answer with
            // the no_current_track toast.
            activity.onOptionsItemSelected(menu.findItem(R.id.goto_current_track));
            assertEquals(activity.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());

            activity.onOptionsItemSelected(menu.findItem(R.id.about));
            Dialog about = ShadowDialog.getLatestDialog();
            assertTrue(about.isShowing());
            // The version text is compared to a fixed literal, so any change to what the about
            // dialog shows there breaks this check.
            assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
            assertEquals(activity.getString(R.string.about_dialog_title, activity.getString(R.string.app_name)),
                    shadowOf((AlertDialog) about).getTitle().toString());
            about.dismiss();
            activity.finish();
        }
    }

    @Test
    public void aScreenIsLaunchedByItsName() throws Exception {
        Activity activity = host.start("Audio150783");
        ActivityLauncher.launchActivityByName(activity, "Audio150785", "Ringtones 3");
        ActivityLauncher.launchActivityByName(activity, "Audio150000", "Nothing");
        host.idle();
        // Both launch calls run before the started intents are read, so the queue holds everything
        // either produced: one intent for Audio150785 with FLAG_ACTIVITY_CLEAR_TOP, and nothing
        // for the unknown Audio150000.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Audio150785.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertNull("an unknown name launches nothing", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theAdFallbackShowsNothing() throws Exception {
        Activity activity = host.start("Audio150786");
        ViewGroup container = activity.findViewById(R.id.contentLayout);
        int children = container.getChildCount();
        AdNetworkManager ads = new AdNetworkManager();
        // Twelve calls, then a reset and a call with a null container, drive
        // getNextFallbackNetwork through its index and its null path; the test expects no network
        // to add a view, so the container keeps the count taken after start.
        for (int i = 0; i < 12; i++) {
            ads.getNextFallbackNetwork(activity, container);
        }
        ads.resetFallbackIndex();
        ads.getNextFallbackNetwork(activity, null);
        assertEquals(children, container.getChildCount());
    }
}
