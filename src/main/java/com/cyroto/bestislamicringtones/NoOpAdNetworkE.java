/*
 * AdNetwork with constant overrides: tryShow, showInGroup and isReady return false and
 * getRequestType returns 0, so it never shows an ad.
 */
package com.cyroto.bestislamicringtones;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpAdNetworkE extends AdNetwork {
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

  @Override
  protected final int getRequestType() {
    return 0;
  }
}
