package com.cyroto.bestislamicringtones;

final class ItemLoadCallback implements ExpansionListener {
  final Audio150779 audio;
  final AudioItem item;

  ItemLoadCallback(Audio150779 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onTrackLoaded(ShoutcastInfo itemInfo) {
    audio.onItemExpanded(item, itemInfo);
  }

  @Override
  public final void onLoadError(String url, int error) {
    switch (error) {
      // Only codes -3 and -1 record the url in lastBadHtml; other errors leave it unchanged.
      case -3:
      case -1:
        audio.lastBadHtml = url;
        break;
      default:
        break;
    }
  }
}
