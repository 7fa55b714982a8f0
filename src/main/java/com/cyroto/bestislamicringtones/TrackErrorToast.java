/*
 * Runnable bound to the activity, which also serves as the Context for the toast that reports a
 * failure to get track info.
 */
package com.cyroto.bestislamicringtones;

import android.widget.Toast;

final class TrackErrorToast implements Runnable {
  final Audio150779 audio;

  TrackErrorToast(Audio150779 audio) {
    this.audio = audio;
  }

  @Override
  public final void run() {
    audio.removeDialog(3);

    // Closes dialog 3, then shows a long toast.
    Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
