/*
 * Replaces the loading state with a track info dialog built only from the item: it clears the
 * loading dialogs and the pending load, fills the activity's track fields, and shows dialog 2.
 */
package com.cyroto.bestislamicringtones;

final class PrepareTrackRunnable implements Runnable {
    final Audio150783 activity;
    final AudioItem item;

    PrepareTrackRunnable(Audio150783 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio150783.dismissLoadingDialog(activity);
        Audio150783.clearPendingLoad(activity);
        activity.trackTitle = item.getTitle();
        // Artist, album, year and shoutcast are blanked because these activity fields are shared,
        // so values from an earlier track would otherwise carry over.
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackShoutcast = "";
        activity.trackDescription = item.getDescription();
        Audio150783.prepareTrackView(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
