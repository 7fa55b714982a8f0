/*
 * When metadata for an item arrives, closes dialog 3, rebuilds the activity's info fields from the
 * item and the metadata, and shows dialog 2.
 */
package com.cyroto.bestislamicringtones;

final class MetadataCallback implements TrackInfoListener {
  final Audio150779 audio;
  final AudioItem item;

  MetadataCallback(Audio150779 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onMetadataLoaded(TrackMetadata trackMetaData) {
    audio.removeDialog(3);

    audio.resetTrackInfo();

    audio.infoTitle = item.getTitle();

    // A null result leaves album, year and duration as empty strings rather than null; title and
    // description come from the item in either case.
    if (trackMetaData != null) {
      audio.infoAlbum = trackMetaData.getAlbum();
      audio.infoYear = trackMetaData.getYear();
      audio.infoDuration = trackMetaData.getDuration();
    } else {
      audio.infoAlbum = "";
      audio.infoYear = "";
      audio.infoDuration = "";
    }

    audio.infoExtra = "";
    audio.infoDescription = item.getDescription();

    audio.fillTrackInfo();
    audio.trackInfoShown = true;

    audio.updateTrackInfoView();

    audio.showDialog(2);
  }
}
