/*
 * Work runs on IntentService's worker thread, one request at a time. onHandleIntent opens the
 * clip, asks register for a new MediaStore audio entry flagged for the chosen use, copies the
 * bytes into that entry and only then makes it the default. The entry is the only state the steps
 * share: a failure after it exists deletes it, so no empty sound is left behind. Callers learn the
 * outcome only from the broadcast.
 */
package com.cyroto.bestislamicringtones;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a clip the default ringtone, notification sound or alarm sound: registers a copy of it
 * with MediaStore in the shared Ringtones, Notifications or Alarms folder of external storage,
 * writes the clip's bytes into it and sets it with RingtoneManager. Broadcasts RINGTONE_SET, or
 * ERROR when any step fails.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Extras a caller sets: the AudioItem parcelable, the asset folder (read only for asset clips)
     * and a RingtoneManager TYPE_ constant.
     */
    static final String EXTRA_AUDIO_ITEM = "com.cyroto.bestislamicringtones.SetRingtoneService.AUDIO_ITEM";
    static final String EXTRA_AUDIO_FOLDER = "com.cyroto.bestislamicringtones.SetRingtoneService.AUDIO_FOLDER";
    static final String EXTRA_RINGTONE_TYPE = "com.cyroto.bestislamicringtones.SetRingtoneService.RINGTONE_TYPE";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        // A missing type falls back to TYPE_RINGTONE, which also sends the copy to the Ringtones
        // folder in register.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        String action = "com.cyroto.bestislamicringtones.SetRingtoneService.RINGTONE_SET";
        // Stays null until register succeeds, so the catch deletes only an entry that this call
        // created.
        Uri uri = null;
        try {
            // The source is opened before register, so a clip that can't be opened fails without
            // touching MediaStore; an asset path is folder + "/" + uri, for example folder "clips"
            // and uri "a.mp3" give "clips/a.mp3".
            InputStream in = item.isAsset() ? getAssets().open(intent.getStringExtra(EXTRA_AUDIO_FOLDER) + "/" + item.getUri())
                    : new URL(item.getUri()).openStream();
            // The nested finally blocks close the output and then the input on every path,
            // including a copy that fails halfway.
            try {
                uri = register(item, type);
                OutputStream out = getContentResolver().openOutputStream(uri);
                try {
                    in.transferTo(out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            // Runs only after the copy has finished and both streams are closed, so the default
            // never points at a partly written entry.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            if (uri != null) {
                getContentResolver().delete(uri, null, null);
            }
            action = "com.cyroto.bestislamicringtones.SetRingtoneService.ERROR";
        }
        Intent result = new Intent(action);
        // A broadcast matches only filters that list all of its categories, so receivers must
        // declare CATEGORY_DEFAULT.
        result.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(result);
    }

    /**
     * Builds the MediaStore row: the display name is the last path segment of the clip's URI, the
     * MIME type comes from that name's extension and the folder from the type. For example,
     * "sounds/adhan.mp3" with TYPE_ALARM gives "adhan.mp3", "audio/mpeg" and "Alarms/". Each of
     * the three known types sets exactly one IS_ flag; any other type value gets the Ringtones
     * folder and no flag at all.
     */
    private Uri register(AudioItem item, int type) throws IOException {
        String name = Uri.parse(item.getUri()).getLastPathSegment();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        values.put(MediaStore.MediaColumns.MIME_TYPE,
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name)));
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, (type == RingtoneManager.TYPE_NOTIFICATION
                ? Environment.DIRECTORY_NOTIFICATIONS : type == RingtoneManager.TYPE_ALARM
                ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES) + "/");
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // insert returns null when the provider refuses the row; turning that into an IOException
        // sends it to the caller's error branch with uri still null.
        if (uri == null) {
            throw new IOException("MediaStore refused " + name);
        }
        return uri;
    }
}
