/*
 * Runs File.delete on AsyncTask's background thread and hands the boolean result to a
 * DeleteTaskCallback on the main thread.
 */
package com.cyroto.bestislamicringtones;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file off the UI thread and reports whether it is gone.
 */
final class FileDeleteTask extends AsyncTask {
    private final DeleteTaskCallback callback;

    FileDeleteTask(DeleteTaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // params[0] must be a path String; a missing file yields false.
        return new File((String) params[0]).delete();
    }

    @Override
    protected void onPostExecute(Object deleted) {
        callback.onDeleteFinished((Boolean) deleted);
    }
}
