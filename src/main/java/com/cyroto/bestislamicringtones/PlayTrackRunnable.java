package com.cyroto.bestislamicringtones;

final class PlayTrackRunnable implements Runnable {
  final Audio150779 audio;
  final AudioItem item;
  final ShoutcastInfo info;

  PlayTrackRunnable(Audio150779 audio, AudioItem item, ShoutcastInfo info) {
    this.audio = audio;
    this.item = item;
    this.info = info;
  }

  @Override
  public final void run() {
    // Closes dialog 3 first and sets trackInfoShown before dialog 2 opens. The stream's info load
    // starts last.
    audio.removeDialog(3);
    audio.applyExpandedInfo(item, info);

    audio.fillTrackInfo();

    audio.trackInfoShown = true;
    audio.showDialog(2);
    audio.startTrackInfoLoad(item.getUri());
  }
}
