/*
 * When metadata arrives for the item, closes the loading dialogs, fills the activity's track
 * fields, clears the pending load and shows dialog 2; artist, album and year come from the
 * metadata.
 */
package com.cyroto.bestislamicringtones;

final class TrackInfoLoadedCallback implements TrackInfoListener {
    final Audio150783 activity;
    final AudioItem item;

    TrackInfoLoadedCallback(Audio150783 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata info) {
        activity.removeDialog(3);
        Audio150783.dismissLoadingDialog(activity);
        activity.trackTitle = item.getTitle();
        // A null info is accepted: artist, album and year fall back to empty strings instead of
        // keeping the previous track's values.
        if (info != null) {
            activity.trackArtist = info.getArtist();
            activity.trackAlbum = info.getAlbum();
            activity.trackYear = info.getYear();
        } else {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackYear = "";
        }
        activity.trackShoutcast = "";
        activity.trackDescription = item.getDescription();
        Audio150783.prepareTrackView(activity);
        activity.showingTrackInfo = true;
        Audio150783.clearPendingLoad(activity);
        activity.showDialog(2);
    }
}
