/*
 * AdNetwork that never shows: showInGroup, tryShow and isReady all return false, and
 * getRequestType returns 0, ignoring every argument.
 */
package com.cyroto.bestislamicringtones;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpAdNetworkC extends AdNetwork {

  @Override
  public final boolean showInGroup(Activity activity, ViewGroup viewGroup, AdListener listener) {
    return false;
  }

  @Override
  protected final int getRequestType() {
    return 0;
  }

  @Override
  protected final boolean tryShow(Activity activity, View view) {
    return false;
  }

  @Override
  protected final boolean isReady() {
    return false;
  }
}
