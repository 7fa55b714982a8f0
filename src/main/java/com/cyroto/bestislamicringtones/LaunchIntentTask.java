/*
 * Wraps one startActivity call in a Runnable, so it can be queued and run later with the activity
 * and intent captured at construction.
 */
package com.cyroto.bestislamicringtones;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts an intent from an activity when ActivityHooks runs it.
 */
final class LaunchIntentTask implements Runnable {
    private final Activity activity;
    private final Intent intent;

    LaunchIntentTask(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        activity.startActivity(intent);
    }
}
