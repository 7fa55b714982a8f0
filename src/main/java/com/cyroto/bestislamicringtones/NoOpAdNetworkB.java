/*
 * AdNetwork with inert overrides: isReady and both show methods return false, and getRequestType
 * returns 0, with no arguments read.
 */
package com.cyroto.bestislamicringtones;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpAdNetworkB extends AdNetwork {
  @Override
  protected final boolean isReady() {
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
  public final boolean showInGroup(Activity activity, ViewGroup viewGroup, AdListener listener) {
    return false;
  }
}
