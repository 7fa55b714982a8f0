/*
 * Shows track info without any fetched metadata. It clears the loading state, fills the activity's
 * trackInfo fields from the item alone and opens dialog 2.
 */
package com.cyroto.bestislamicringtones;

/**
 * Shows dialog 2 using only the item's own title and description.
 */
final class Audio150785_TrackInfoRunnable implements Runnable {
    final  Audio150785 audio;
    final  AudioItem item;

    Audio150785_TrackInfoRunnable( Audio150785 audio,  AudioItem item) {
        super();
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio150785.dismissLoadingDialog(this.audio);
        // Unlike Audio150785_TrackInfoCallback, the pending load is cleared here before any field
        // is set.
        Audio150785.clearPendingLoad(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        // Artist, album, year and shoutcast are blanked so values from an earlier track do not
        // remain.
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        Audio150785.prepareTrackView(this.audio);
        // This flag is set before showDialog(2), the same order as the other track-info paths.
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
