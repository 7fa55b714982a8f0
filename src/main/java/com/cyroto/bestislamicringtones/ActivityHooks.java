/*
 * Static hooks that a screen calls from its own lifecycle callbacks, in lifecycle order: onCreate
 * first, onResume and onPause around the time ads show, onStop or onBackPressed, and onDestroy
 * last. The context and the single pending task are static, so every screen shares them.
 */
package com.cyroto.bestislamicringtones;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

/**
 * Lifecycle glue shared by the screens: it keeps the app's context for the helpers that have none,
 * drives the ad networks, and runs scheduled tasks on the main thread. A task scheduled by a
 * screen is dropped when that screen stops or goes back before the task has run.
 */
final class ActivityHooks {
    /**
     * Tied to the main looper, so a scheduled task runs on the UI thread whichever thread
     * scheduled it.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Context context;
    /**
     * Only the latest task is held. A second schedule overwrites it, and after that clear can
     * remove only the newer one.
     */
    private static Runnable pending;

    private ActivityHooks() {
    }

    static Context getContext() {
        return context;
    }

    static void onCreate(Activity activity, LinearLayout layout) {
        // The application context outlives the screen, so this static field never holds on to a
        // finished activity.
        context = activity.getApplicationContext();
        AdNetworkManager.initNetworks(activity);
    }

    /**
     * Nothing starts with a screen; the ad networks follow onResume and onPause.
     */
    static void onStart(Activity activity) {
    }

    static void onResume(Activity activity) {
        AdNetworkManager.resumeNetworks(activity);
    }

    static void onPause(Activity activity) {
        AdNetworkManager.pauseNetworks(activity);
    }

    static void onStop(Activity activity) {
        clear();
    }

    /**
     * Nothing to pick up when a screen comes back; its own onRestart reloads its playlist.
     */
    static void onRestart() {
    }

    static void onBackPressed(Activity activity) {
        clear();
    }

    static void onDestroy(Activity activity) {
        AdNetworkManager.releaseNetworks();
    }

    /**
     * Drops the task that is scheduled and has not run yet.
     */
    static void clear() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }

    static void schedule(Activity activity, Runnable task) {
        pending = task;
        handler.post(task);
    }
}
