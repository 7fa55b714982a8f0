/*
 * Static helpers the screens call to set up the action bar, colour it and answer the About menu
 * item. getThemeIndex returns 0, which picks the single entry in the colour table.
 */
package com.cyroto.bestislamicringtones;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The app's look, shared by the screens. The app has one theme, index 0, whose action bar is
 * dark green.
 */
final class ThemeHelper {
    /**
     * Indexed by theme index; any index other than 0 makes updateActionBar throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] ACTION_BAR_COLOURS = { 0xFF1B5E20 };

    private ThemeHelper() {
    }

    static int getThemeIndex(Context context) {
        // Every screen gets theme 0, the only entry in ACTION_BAR_COLOURS.
        return 0;
    }

    /**
     * classicStyle keeps the plain title bar: no logo in place of the icon.
     */
    static void setupActionBar(ActionBar actionBar, boolean showHomeAsUp, boolean classicStyle) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        actionBar.setDisplayUseLogoEnabled(!classicStyle);
    }

    static void applyTheme(Context context, ActionBar actionBar, int themeIndex) {
        // Only the action bar's colour changes with the theme.
        updateActionBar(actionBar, themeIndex);
    }

    static void updateActionBar(ActionBar actionBar, int themeIndex) {
        // A screen without an action bar passes null and is left as it is.
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ACTION_BAR_COLOURS[themeIndex]));
        }
    }

    static String getAppName(Context context, int themeIndex) {
        // Every theme index gives the same name.
        return context.getString(R.string.app_name);
    }

    /**
     * Handles the items of default_options_menu: About opens dialog 0.
     */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        if (item.getItemId() == R.id.about) {
            activity.showDialog(0);
            return true;
        }
        // Returning false for any other item lets the activity's own handling continue.
        return false;
    }
}
