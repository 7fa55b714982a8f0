/*
 * Runs as a started service that copies a URL's body to a local file on one worker thread and
 * announces each stage as a broadcast. onStartCommand either records a cancel or queues a job. The
 * job writes into a sibling .part file, renames it onto the target only after a complete,
 * uncancelled copy, then stops the service for that start id on the main thread. The cancelled set
 * is the only state that both the main thread and the worker touch.
 */
package com.cyroto.bestislamicringtones;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads FROM_URI to TO_PATH, one download at a time, and reports DOWNLOADING, then DOWNLOADED,
 * CANCELLED or ERROR. CANCEL is taken at once, also for the download that is running; its partial
 * file is removed. A reply whose type is one of UNACCEPTABLE_MIME_TYPES, such as an HTML error
 * page, is an error. An existing file is kept unless OVERWRITE is set.
 */
public class FileDownloader extends Service {
    static final String ACTION_CANCEL = "com.cyroto.bestislamicringtones.FileDownloader.action.CANCEL";
    private static final String BROADCAST = "com.cyroto.bestislamicringtones.FileDownloader.broadcast.";
    private static final String EXTRA = "com.cyroto.bestislamicringtones.extra.";

    /**
     * A single thread runs queued downloads strictly one after another, in arrival order.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * URIs with a pending cancel; the main thread writes them and the worker polls them during
     * copy, hence the synchronized wrapper.
     */
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());
    private final Handler handler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // Both actions key on FROM_URI, so a cancel must carry exactly the URI string of the
        // download it targets.
        final String uri = intent.getStringExtra(EXTRA + "FROM_URI");
        if (ACTION_CANCEL.equals(intent.getAction())) {
            // Only marks the URI; a job for it that is queued or running sees the mark in copy and
            // ends as CANCELLED.
            cancelled.add(uri);
            return START_NOT_STICKY;
        }
        // A fresh request clears any older cancel for the same URI; otherwise the new job would
        // stop at its first read.
        cancelled.remove(uri);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                download(intent, uri);
                // Posted so stopSelf runs on the main thread; with a start id it stops the service
                // only if no later start has arrived.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopSelf(startId);
                    }
                });
            }
        });
        return START_NOT_STICKY;
    }

    private void download(Intent intent, String uri) {
        String toPath = intent.getStringExtra(EXTRA + "TO_PATH");
        File file = new File(toPath);
        // An existing target is reported DOWNLOADED without any network access, unless OVERWRITE
        // is true.
        if (file.exists() && !intent.getBooleanExtra(EXTRA + "OVERWRITE", false)) {
            report("DOWNLOADED", uri, toPath, intent, null);
            return;
        }
        // Writing to a .part file keeps an incomplete download from ever sitting at the target
        // path.
        File part = new File(toPath + ".part");
        try {
            URLConnection connection = new URL(uri).openConnection();
            String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            // getResponseCode sends the request, so a status of 400 or more becomes ERROR before
            // anything is written; non-HTTP connections skip this check.
            if (connection instanceof HttpURLConnection
                    && ((HttpURLConnection) connection).getResponseCode() >= 400) {
                throw new IOException("HTTP " + ((HttpURLConnection) connection).getResponseCode());
            }
            String type = connection.getContentType();
            ArrayList<String> refused = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
            if (type != null && refused != null) {
                for (String mime : refused) {
                    // A prefix test lets a refused entry such as text/html also match a header
                    // like text/html; charset=utf-8.
                    if (type.startsWith(mime)) {
                        throw new IOException("Unacceptable type " + type);
                    }
                }
            }
            report("DOWNLOADING", uri, toPath, intent, null);
            // The rename runs only after a complete, uncancelled copy; if the rename fails, the
            // partial file is removed and the outcome is reported as CANCELLED, not ERROR.
            if (copy(connection.getInputStream(), part, uri) && part.renameTo(file)) {
                report("DOWNLOADED", uri, toPath, intent, null);
            } else {
                part.delete();
                report("CANCELLED", uri, toPath, intent, null);
            }
        } catch (IOException e) {
            part.delete();
            report("ERROR", uri, toPath, intent, e.getMessage());
        }
    }

    /**
     * False when the download was cancelled before the file was complete.
     */
    private boolean copy(InputStream in, File part, String uri) throws IOException {
        try {
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    // Checked once for each chunk of up to 8 KB, after the read and before the
                    // write, so a cancel discards at most the chunk just read.
                    if (cancelled.contains(uri)) {
                        return false;
                    }
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return !cancelled.contains(uri);
    }

    private void report(String event, String uri, String toPath, Intent request, String message) {
        Intent broadcast = new Intent(BROADCAST + event);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA + "FROM_URI", uri);
        // CANCELLED and ERROR broadcasts carry only FROM_URI, plus ERROR_MESSAGE when there is
        // one; DOWNLOADING and DOWNLOADED also carry TO_PATH.
        if (!"CANCELLED".equals(event) && !"ERROR".equals(event)) {
            broadcast.putExtra(EXTRA + "TO_PATH", toPath);
        }
        if ("DOWNLOADED".equals(event)) {
            broadcast.putExtra(EXTRA + "AUTOPLAY", request.getBooleanExtra(EXTRA + "AUTOPLAY", false));
        }
        if (message != null) {
            broadcast.putExtra(EXTRA + "ERROR_MESSAGE", message);
        }
        sendBroadcast(broadcast);
    }

    @Override
    public void onDestroy() {
        worker.shutdownNow();
        super.onDestroy();
    }
}
