/*
 * Background saver for the audio cache. The map arrives parceled in the Intent, is turned into
 * JSON text and written over the named private file, and one broadcast with the file name reports
 * the outcome.
 */
package com.cyroto.bestislamicringtones;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the audio cache map of AUDIO_CACHE to a file of the app's private files and broadcasts
 * SAVED, or ERROR when it can't; a save stopped by stopService before it wrote gives CANCELLED.
 */
public class AudioCacheSaver extends IntentService {
    private volatile boolean cancelled;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.cyroto.bestislamicringtones.extra.FILENAME");
        AudioCacheMap map = intent.getParcelableExtra("com.cyroto.bestislamicringtones.extra.AUDIO_CACHE");
        String event = "SAVED";
        // The flag is read only once, before writing, so a stop that comes during the write does
        // not change the event.
        if (cancelled) {
            event = "CANCELLED";
        } else {
            try {
                // The text is built before the file is opened, so a JSON failure leaves the old
                // file untouched. A missing map throws NullPointerException, which is caught below
                // as ERROR.
                byte[] text = map.toJson().toString().getBytes("UTF-8");
                OutputStream out = openFileOutput(filename, MODE_PRIVATE);
                try {
                    out.write(text);
                } finally {
                    out.close();
                }
            } catch (IOException | JSONException | RuntimeException e) {
                event = "ERROR";
            }
        }
        Intent result = new Intent("com.cyroto.bestislamicringtones.AudioCacheSaver.broadcast." + event);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.cyroto.bestislamicringtones.extra.FILENAME", filename);
        sendBroadcast(result);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }
}
