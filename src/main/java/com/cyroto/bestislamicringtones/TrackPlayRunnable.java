package com.cyroto.bestislamicringtones;

/**
 * Swaps dialog 3 for dialog 2 built from item and info; startTrackInfoLoad receives the item's url only
 * after the dialog is requested.
 */
final class TrackPlayRunnable implements Runnable {
    final  Audio150786 audio;
    final  AudioItem item;
    final  ShoutcastInfo info;

    TrackPlayRunnable( Audio150786 audio,  AudioItem item,
                          ShoutcastInfo info) {
        super();
        this.audio = audio;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.fillTrackInfo(this.item, this.info);
        Audio150786.prepareTrackView(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        Audio150786.startTrackInfoLoad(this.audio, this.item.getUri());
    }
}
