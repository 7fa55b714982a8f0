/*
 * Runnable that starts a stored animation on a view when run, and holds the view only weakly so a
 * queued task does not keep it alive; it skips a collected view, a GONE view or a null animation.
 */
package com.cyroto.bestislamicringtones;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
  private final Animation animation;
  private final WeakReference viewRef;

  public AnimationStarter(View view, Animation anim) {
    viewRef = new WeakReference(view);
    animation = anim;
  }

  @Override
  public final void run() {
    View view = (View) viewRef.get();
    Animation anim = animation;

    if ((view == null) || (anim == null) || (view.getVisibility() == View.GONE)) {
      return;
    }

    view.startAnimation(anim);
  }
}
