/*
 * Finds a child view by using the request type directly as its view id; findViewById gives null
 * when the container has no such view.
 */
package com.cyroto.bestislamicringtones;

import android.view.View;

/**
 * Finds the view of an ad container that ads of a request type go into.
 */
final class ViewFinder {
    private ViewFinder() {
    }

    static View findView(View container, int requestType) {
        return container.findViewById(requestType);
    }
}
