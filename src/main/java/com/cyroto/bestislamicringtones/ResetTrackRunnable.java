/*
 * Closes dialog 3 and shows dialog 2 with only the item's title and description, leaving album,
 * year, duration and extra empty.
 */
package com.cyroto.bestislamicringtones;

final class ResetTrackRunnable implements Runnable {
  final Audio150779 audio;
  final AudioItem item;

  ResetTrackRunnable(Audio150779 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void run() {
    audio.removeDialog(3);

    audio.resetTrackInfo();

    // The view refreshes right after the reset, before the new values are filled in.
    audio.updateTrackInfoView();

    audio.infoTitle = item.getTitle();
    audio.infoAlbum = "";
    audio.infoYear = "";
    audio.infoDuration = "";
    audio.infoExtra = "";
    audio.infoDescription = item.getDescription();

    audio.fillTrackInfo();

    audio.trackInfoShown = true;
    audio.showDialog(2);
  }
}
