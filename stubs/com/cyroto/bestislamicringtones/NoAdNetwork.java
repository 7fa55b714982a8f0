/*
 * Base of the stand-ins for outside ad networks' SDKs, which this project does not have: never
 * ready, it shows no ad.
 */
package com.cyroto.bestislamicringtones;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

class NoAdNetwork extends AdNetwork {
    @Override
    protected int getRequestType() {
        return 0;
    }

    @Override
    protected boolean tryShow(Activity activity, View view) {
        return false;
    }

    @Override
    public boolean showInGroup(Activity activity, ViewGroup viewGroup, AdListener listener) {
        return false;
    }

    @Override
    protected boolean isReady() {
        return false;
    }
}
