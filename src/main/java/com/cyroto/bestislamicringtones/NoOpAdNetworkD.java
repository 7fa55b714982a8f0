/*
 * AdNetwork whose four overrides return constants: request type 0, and false from tryShow,
 * showInGroup and isReady, with no arguments touched.
 */
package com.cyroto.bestislamicringtones;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpAdNetworkD extends AdNetwork {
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
