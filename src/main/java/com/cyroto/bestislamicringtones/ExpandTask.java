/*
 * Lets callers stop a lookup without depending on AsyncTask directly.
 */
package com.cyroto.bestislamicringtones;

/**
 * A running background lookup that a screen can cancel; AsyncTask.cancel implements it.
 */
interface ExpandTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
