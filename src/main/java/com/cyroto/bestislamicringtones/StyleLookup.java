/*
 * Checks by resource lookup whether the app's package defines a style with a given name;
 * getIdentifier returns 0 when there is none.
 */
package com.cyroto.bestislamicringtones;

import android.content.Context;

/**
 * Looks up named styles of the app.
 */
final class StyleLookup {
    /**
     * True when the app has a style of that name.
     */
    boolean hasStyle(Context context, String styleName) {
        return context.getResources().getIdentifier(styleName, "style", context.getPackageName()) != 0;
    }
}
