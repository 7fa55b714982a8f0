/*
 * Base for each ad network: a subclass reports whether it is ready, places ads into a view or a
 * view group, and receives init, pause and resume calls from the app lifecycle.
 */
package com.cyroto.bestislamicringtones;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad network. A network that fails to show an ad while it is a fallback asks its
 * fallbackHandler for the next one.
 */
public abstract class AdNetwork {
    FallbackHandler fallbackHandler;
    boolean isFallback;

    /**
     * The id of the view in an ad container that this network's ads go into.
     */
    protected abstract int getRequestType();

    protected abstract boolean tryShow(Activity activity, View view);

    public abstract boolean showInGroup(Activity activity, ViewGroup viewGroup, AdListener listener);

    protected abstract boolean isReady();

    /**
     * Empty defaults, so a network overrides only the hooks it needs.
     */
    void init(Activity activity) {
    }

    void pause(Activity activity) {
    }

    void resume(Activity activity) {
    }
}
