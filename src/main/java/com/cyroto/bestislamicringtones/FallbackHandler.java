/*
 * Contract for rotating through ad networks: reset the position, or load the next network into a
 * view.
 */
package com.cyroto.bestislamicringtones;

import android.app.Activity;
import android.view.View;

/**
 * Chooses the next ad network to try after one fails to show an ad.
 */
interface FallbackHandler {
    void resetFallbackIndex();

    void getNextFallbackNetwork(Activity activity, View adViewGroup);
}
