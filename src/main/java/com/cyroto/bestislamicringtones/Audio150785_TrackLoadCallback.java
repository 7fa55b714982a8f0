/*
 * ExpansionListener bound to one AudioItem. A successful load is forwarded to postTrackInfo; for
 * failure codes -3 and -1 the url is stored in lastHtml.
 */
package com.cyroto.bestislamicringtones;

/**
 * Hands a loaded track's metadata to the activity together with the item it was requested for.
 */
final class Audio150785_TrackLoadCallback implements ExpansionListener {
    final  Audio150785 audio;
    final  AudioItem item;
    Audio150785_TrackLoadCallback( Audio150785 audio,  AudioItem item) {
        super();
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(ShoutcastInfo item) {
        // The parameter named item is the ShoutcastInfo and this.item is the AudioItem, and they
        // are passed in that order.
        this.audio.postTrackInfo(this.item, item);
    }

    @Override
    public final void onLoadError(String url, int code) {
        // Only codes -3 and -1 record the url in lastHtml; any other code is ignored.
        switch(code) {
            case -3:
            case -1:
                // The fall-through into default only reaches its return, so no break is needed.
                audio.lastHtml = url;
            default:
                return;
        }
    }
}
