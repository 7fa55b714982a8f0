/*
 * Background loader for the saved audio cache. onHandleIntent runs on the IntentService worker
 * thread: it reads the named file into memory, parses it into an AudioCacheMap and sends one
 * broadcast carrying the file name. onDestroy raises the cancelled flag that both the read loop
 * and the final check watch.
 */
package com.cyroto.bestislamicringtones;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an audio cache map from a file of the app's private files and broadcasts LOADED with it.
 * With no file yet the map is empty. A file that is not a cache map gives ERROR; a load stopped
 * by stopService gives CANCELLED.
 */
public class AudioCacheLoader extends IntentService {
    private volatile boolean cancelled;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.cyroto.bestislamicringtones.extra.FILENAME");
        String event = "LOADED";
        AudioCacheMap map = null;
        try {
            map = read(filename);
        } catch (FileNotFoundException e) {
            map = new AudioCacheMap();
        } catch (IOException | JSONException | IllegalArgumentException e) {
            event = "ERROR";
        }
        // Checked after parsing, so cancelling wins over both LOADED and ERROR, even when a
        // stopped read left half a file that failed to parse.
        if (cancelled) {
            event = "CANCELLED";
        }
        Intent result = new Intent("com.cyroto.bestislamicringtones.AudioCacheLoader.broadcast." + event);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.cyroto.bestislamicringtones.extra.FILENAME", filename);
        if ("LOADED".equals(event)) {
            result.putExtra("com.cyroto.bestislamicringtones.extra.AUDIO_CACHE", map);
        }
        sendBroadcast(result);
    }

    private AudioCacheMap read(String filename) throws IOException, JSONException {
        InputStream in = openFileInput(filename);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while (!cancelled && (count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            // Bytes are decoded only once the loop ends, so a UTF-8 character split across two
            // 8192-byte reads is not broken.
            return AudioCacheMap.fromJson(new JSONObject(bytes.toString("UTF-8")));
        } finally {
            in.close();
        }
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }
}
