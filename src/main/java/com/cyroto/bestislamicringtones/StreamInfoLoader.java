/*
 * doInBackground opens the URL with MediaMetadataRetriever, passes each tag through
 * TrackMetadataBuilder so that nulls become empty strings, and always releases the retriever.
 * onPostExecute then hands the result to the listener on the main thread. Cancelling clears the
 * listener, so a screen that has gone away gets nothing.
 */
package com.cyroto.bestislamicringtones;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote clip off the UI thread, as MetadataLoader does for an asset, and
 * passes them to the listener unless the task was cancelled. A clip that can't be read gives
 * empty tags.
 */
public final class StreamInfoLoader extends AsyncTask implements ExpandTask {
    private TrackInfoListener listener;

    public StreamInfoLoader(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The empty header map sends the request with no extra HTTP headers; if the retriever
            // can't open the URL, the RuntimeException is handled below.
            retriever.setDataSource((String) params[0], new HashMap<String, String>());
            // The artist falls back to the album artist when the artist tag is absent.
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            return new TrackMetadataBuilder()
                    .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .setArtist(artist != null ? artist
                            : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                    .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
        } catch (RuntimeException e) {
            // Both paths return a non-null value, so onPostExecute never receives null.
            return TrackMetadata.empty();
        } finally {
            try {
                // The release call sits in finally, so the retriever is freed whether or not the
                // tags were read.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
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
        listener.onMetadataLoaded((TrackMetadata) result);
    }
}
