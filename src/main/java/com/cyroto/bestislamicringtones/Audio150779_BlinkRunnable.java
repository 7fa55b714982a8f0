package com.cyroto.bestislamicringtones;

final class Audio150779_BlinkRunnable implements Runnable {
  final Audio150779 audio;

  Audio150779_BlinkRunnable(Audio150779 audio) {
    this.audio = audio;
  }

  @Override
  public final void run() {
    if (audio.currentTimeView != null) {
      if (audio.blinkVisible) {
        // 0 is View.VISIBLE and 4 is View.INVISIBLE; INVISIBLE keeps the view's layout space while
        // it is hidden.
        audio.currentTimeView.setVisibility(0);
      } else {
        audio.currentTimeView.setVisibility(4);
      }

      // Each run flips the state, so posting this repeatedly makes the time blink.
      audio.blinkVisible = !audio.blinkVisible;
    }
  }
}
