/*
 * Expansion callback for one item: success passes the Shoutcast metadata to the screen's
 * showTrackInfo with the remembered item, while failure only records the url for certain codes.
 */
package com.cyroto.bestislamicringtones;

/**
 * Hands a loaded track's metadata to the activity together with the item it was requested for.
 */
final class Audio150786_TrackLoadCallback implements ExpansionListener {
    final  Audio150786 audio;
    final  AudioItem item;
    Audio150786_TrackLoadCallback( Audio150786 audio,  AudioItem item) {
        super();
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded( ShoutcastInfo metadata) {
        this.audio.showTrackInfo(this.item, metadata);
    }

    @Override
    public final void onLoadError(String url, int code) {
        // Only codes -3 and -1 store the failing url in lastBadHtml; every other code is
        // ignored.
        switch(code) {
            default:
                break;
            case -3:
            case -1:
                // This is the last case, so no break is needed; lastBadHtml keeps only the most
                // recent failing url.
                audio.lastBadHtml = url;
        }

    }
}
