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
  public final void onLoadError(String assetPath, int error) {
    String errorInfo = "onError: " + error + " for: " + assetPath;

    switch (error) {
      // Only codes -3 and -1 record the path in missingAssetPath; other errors leave it unchanged.
      case -3:
      case -1:
        audio.missingAssetPath = assetPath;
        break;
      default:
        break;
    }
  }
}
