/*
 * Copies the service's playback position to the seek bar and position text, and posts
 * audio.refreshRunnable again after one second while playing.
 */
package com.cyroto.bestislamicringtones;

final class ProgressUpdater implements Runnable {
  final Audio150779 audio;

  ProgressUpdater(Audio150779 audio) {
    this.audio = audio;
  }

  @Override
  public final void run() {
    if (audio.audioService != null) {
      if (audio.positionSeekBar != null) {
        int pos = audio.audioService.getPosition();

        // A position of -1 is still written to the seek bar, but the text shows 0:00.
        if (pos != -1) {
          audio.positionSeekBar.setProgress(pos);
          String posTxt = TimeFormat.format(pos);
          audio.setPositionText(posTxt);
        } else {
          audio.positionSeekBar.setProgress(pos);
          audio.setPositionText("0:00");
        }

        if (audio.audioService.isPlaying()) {
          audio.positionSeekBar.postDelayed(audio.refreshRunnable, 1000L);
        }
      } else {
        Audio150779.updateControls();
      }
    }
  }
}
