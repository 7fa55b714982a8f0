/*
 * AdNetwork whose overrides do nothing: getRequestType returns 0, isReady returns false, and
 * tryShow and showInGroup return false without using their arguments.
 */
package com.cyroto.bestislamicringtones;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpAdNetworkA extends AdNetwork {
  @Override
  protected final int getRequestType() {
    return 0;
  }

  @Override
  protected final boolean tryShow(Activity activity, View view) {
    return false;
  }

  @Override
  public final boolean showInGroup(Activity activity, ViewGroup viewGroup, AdListener listener) {
    return false;
  }

  @Override
  protected final boolean isReady() {
    return false;
  }
}
