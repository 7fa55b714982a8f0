/*
 * Passes expansion results for one item to the activity. A successful load hands the item and its
 * metadata to showTrackInfo, and a load error can store the failing URL in the activity's lastHtml
 * field.
 */
package com.cyroto.bestislamicringtones;

final class TrackExpansionListener implements ExpansionListener {
    final Audio150783 activity;
    final AudioItem item;

    TrackExpansionListener(Audio150783 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(ShoutcastInfo metadata) {
        activity.showTrackInfo(item, metadata);
    }

    @Override
    public final void onLoadError(String url, int errorCode) {
        // Only codes -3 and -1 record the failing URL in lastHtml; any other code is ignored.
        switch (errorCode) {
            case -3:
                activity.lastHtml = url;
                return;
            case -1:
                activity.lastHtml = url;
                return;
            default:
                return;
        }
    }
}
