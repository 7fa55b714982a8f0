/*
 * Each instance is bound to the item it was created for. The title and description therefore
 * always come from that item, while artist, album and year come from the delivered metadata.
 */
package com.cyroto.bestislamicringtones;

/**
 * Fills the track info fields once metadata arrives, then shows dialog 2 in place of dialog 3.
 */
final class Audio150786_TrackInfoCallback implements TrackInfoListener {
    /**
     * The screen whose trackInfo fields and dialogs are written.
     */
    final  Audio150786 audio;
    final  AudioItem item;
    Audio150786_TrackInfoCallback( Audio150786 audio,  AudioItem item) {
        super();
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded( TrackMetadata metadata) {
        // Dialog 3 is removed and the loading dialog dismissed first, so neither stays under
        // dialog 2.
        this.audio.removeDialog(3);
        Audio150786.dismissLoadingDialog(this.audio);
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

        // Shoutcast info is always blank on this path.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        // Runs only after every trackInfo field is set.
        Audio150786.prepareTrackView(this.audio);
        // Audio150786_DismissListener and Audio150786_OkClickListener clear this flag again.
        this.audio.showingTrackInfo = true;
        Audio150786.clearPendingLoad(this.audio);
        this.audio.showDialog(2);
    }
}
