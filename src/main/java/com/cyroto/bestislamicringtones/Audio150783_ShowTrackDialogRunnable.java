/*
 * Runnable that replaces dialog 3 with dialog 2 for one item. It fills the track info from the
 * item and the ShoutcastInfo it was built with, and it must run on the activity's thread because
 * it opens and closes dialogs.
 */
package com.cyroto.bestislamicringtones;

/**
 * Removes dialog 3, fills and shows dialog 2, then starts loading more info for the item's URL.
 */
final class Audio150783_ShowTrackDialogRunnable implements Runnable {
    final Audio150783 activity;
    final AudioItem item;
    final ShoutcastInfo result;

    Audio150783_ShowTrackDialogRunnable(Audio150783 activity, AudioItem item, ShoutcastInfo result) {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // The fields come from the item and the fetched result before the view is prepared.
        activity.setTrackInfo(item, result);
        Audio150783.prepareTrackView(activity);
        // The flag is set before showDialog(2), so it is already true when the dialog is shown.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        // The follow-up load starts only after dialog 2 is up. It is keyed by the item's URI.
        Audio150783.startTrackInfoLoad(activity, item.getUri());
    }
}
