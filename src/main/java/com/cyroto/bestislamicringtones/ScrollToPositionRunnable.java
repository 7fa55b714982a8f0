/*
 * Scrolls the given view back to the activity's saved vertical offset at x 0, reading
 * trackInfoScrollY when run rather than when built.
 */
package com.cyroto.bestislamicringtones;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final  Audio150785 audio;
    final  ScrollView scrollView;
    ScrollToPositionRunnable( Audio150785 audio,  ScrollView scroll) {
        super();
        this.audio = audio;
        this.scrollView = scroll;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
