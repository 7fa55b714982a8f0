package com.cyroto.bestislamicringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PACKAGE);
        List<String> launchable = new ArrayList<>();
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
            launchable.add(info.activityInfo.name);
        }
        String only = System.getProperty("screen");
        String[] screens = only != null ? new String[] { only } : Host.SCREENS;
        for (String screen : screens) {
            assertTrue(screen + " has no launcher entry", launchable.contains(PACKAGE + "." + screen));
            Activity activity = host.start(screen);
            ListView list = activity.findViewById(android.R.id.list);
            ListAdapter adapter = list.getAdapter();
            assertEquals(3, adapter.getCount());
            String[] titles = activity.getResources().getStringArray(activity.getResources().getIdentifier(screen + "_track_titles", "array", PACKAGE));
            StringBuilder shown = new StringBuilder(activity.getTitle() + "\n");
            for (int i = 0; i < adapter.getCount(); i++) {
                TextView title = adapter.getView(i, null, list).findViewById(R.id.row_title);
                assertEquals(titles[i], title.getText().toString());
                shown.append("  ").append(title.getText()).append('\n');
            }
            if (only != null) {
                System.out.print(shown);
            }
        }
    }
}
