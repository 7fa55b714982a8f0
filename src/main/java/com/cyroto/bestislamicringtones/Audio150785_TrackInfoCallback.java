/*
 * TrackInfoListener for one AudioItem. When metadata arrives, it closes the loading dialogs and
 * copies the item's title and description into the activity's trackInfo fields. It adds the
 * metadata's artist, album and year, prepares the view, and opens dialog 2.
 */
package com.cyroto.bestislamicringtones;

/**
 * Fills the track info fields once metadata arrives, then shows dialog 2 in place of dialog 3.
 */
final class Audio150785_TrackInfoCallback implements TrackInfoListener {
    final  Audio150785 audio;
    /**
     * Title and description always come from this item, never from the metadata.
     */
    final  AudioItem item;


    Audio150785_TrackInfoCallback( Audio150785 audio,  AudioItem item) {
        super();
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded( TrackMetadata metadata) {
        this.audio.removeDialog(3);
        Audio150785.dismissLoadingDialog(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        // Null metadata still shows the dialog, with artist, album and year blanked so values from
        // an earlier track do not remain.
        if(metadata != null) {
            this.audio.trackInfoArtist = metadata.getArtist();
            this.audio.trackInfoAlbum = metadata.getAlbum();
            this.audio.trackInfoYear = metadata.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }

        // On this path the shoutcast field is always blank.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        // The view is prepared only after every trackInfo field is assigned.
        Audio150785.prepareTrackView(this.audio);
        // Audio150785_DismissListener and Audio150785_OkClickListener clear this flag again.
        this.audio.showingTrackInfo = true;
        // The pending load is cleared just before dialog 2 opens.
        Audio150785.clearPendingLoad(this.audio);
        this.audio.showDialog(2);
    }
}
