/*
 * Runs as an AsyncTask: doInBackground fetches and parses the page and reports failures through
 * errorCode instead of exceptions, then onPostExecute delivers the result on the main thread. url
 * and errorCode are written in the background and read afterwards in onPostExecute. Cancelling
 * clears the listener, so a screen that has gone away gets no callback.
 */
package com.cyroto.bestislamicringtones;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Fetches a live stream's status page (/7.html on the stream's server) off the UI thread and
 * passes it to the listener unless the task was cancelled.
 */
public final class ShoutcastInfoLoader extends AsyncTask implements ExpandTask {
    private ExpansionListener listener;
    private String url;
    private int errorCode;

    public ShoutcastInfoLoader(ExpansionListener listener) {
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        url = (String) params[0];
        try {
            URLConnection connection = new URL(new URL(url), "/7.html").openConnection();
            // Servers answer other clients with the audio stream itself.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            // Both timeouts are 10 seconds, so a server that never answers ends the task instead
            // of holding it.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream page = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count;
                // Reading stops once 8192 bytes are collected; a single read can add up to 1024
                // more, so the page can reach 9215 bytes.
                while (page.size() < 8192 && (count = in.read(buffer)) != -1) {
                    page.write(buffer, 0, count);
                }
                return ShoutcastInfo.parse(page.toString("UTF-8"));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // An IOException sets -1 and a parse failure sets -3; the value is passed to
            // onLoadError.
            errorCode = -1;
        } catch (IllegalArgumentException e) {
            errorCode = -3;
        }
        return null;
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (isCancelled() || listener == null) {
            return;
        }
        // After the error is reported, the listener still gets a result: the shared empty()
        // instance, which it can recognise by identity.
        if (result == null) {
            listener.onLoadError(url, errorCode);
            result = ShoutcastInfo.empty();
        }
        listener.onTrackLoaded((ShoutcastInfo) result);
    }
}
