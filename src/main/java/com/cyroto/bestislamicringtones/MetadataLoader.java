/*
 * Reads track metadata from an asset file descriptor on a background thread and hands the result
 * to a TrackInfoListener on the UI thread. doInBackground casts its arguments to
 * AssetFileDescriptor[] and uses only the first one. extractMetadata fills a TrackMetadataBuilder
 * from MediaMetadataRetriever keys and falls back to an empty TrackMetadata when the descriptor is
 * null or reading throws. Cancelling clears the listener, and onPostExecute also checks
 * isCancelled, so a cancelled task delivers nothing.
 */
package com.cyroto.bestislamicringtones;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataLoader extends AsyncTask implements ExpandTask {

    private TrackInfoListener listener;

    /**
     * Extract the metadata from the given file.
     *
     * @param audioFileDesc
     *            An AssetFileDescriptor for the file for which to extract the metadata.
     * @return A TrackMetadata instance with the metadata read from the file, or an empty one.
     */
    private static TrackMetadata extractMetadata(AssetFileDescriptor... audioFileDesc) {
        // A null first descriptor skips the retriever and yields empty metadata; an empty array
        // would throw here instead.
        if (audioFileDesc[0] != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                AssetFileDescriptor aFile = audioFileDesc[0];
                // Offset and length limit reading to this asset's slice of the underlying file.
                retriever.setDataSource(aFile.getFileDescriptor(), aFile.getStartOffset(), aFile.getLength());

                String artist;
                TrackMetadataBuilder builder = new TrackMetadataBuilder().setTitle(retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));

                // Falls back to the album artist when the artist key is missing.
                if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null) {
                    artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                } else {
                    artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                }
                return builder.setArtist(artist).setAlbum(retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .setYear(retriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                        .build();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                // Release runs whether extraction succeeded or threw; an IOException from release
                // is only logged.
                try {
                    retriever.release();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached after a null descriptor or a caught exception.
        return TrackMetadata.empty();
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return extractMetadata((AssetFileDescriptor[]) params);
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        TrackMetadata metadata = (TrackMetadata) result;
        if (isCancelled() || listener == null) {
            return;
        }
        listener.onMetadataLoaded(metadata);
    }

    public MetadataLoader(TrackInfoListener listener) {
        this.listener = listener;
    }
}
