/*
 * Each run flips the activity's current-time view between shown and hidden, and the phase lives in
 * the activity's blinkVisible field rather than in this object. Nothing here posts it again, so
 * whoever schedules it sets the blink rate and decides when blinking stops.
 */
package com.cyroto.bestislamicringtones;

import android.view.View;

final class Audio150779_BlinkRunnable implements Runnable {
  final Audio150779 audio;

  Audio150779_BlinkRunnable(Audio150779 audio) {
    this.audio = audio;
  }

  @Override
  public final void run() {
    if (audio.currentTimeView != null) {
      if (audio.blinkVisible) {
        // INVISIBLE keeps the view's layout space while it is hidden.
        audio.currentTimeView.setVisibility(View.VISIBLE);
      } else {
        audio.currentTimeView.setVisibility(View.INVISIBLE);
      }

      // Each run flips the state, so posting this repeatedly makes the time blink.
      audio.blinkVisible = !audio.blinkVisible;
    }
  }
}
