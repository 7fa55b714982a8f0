/*
 * Runnable that replaces dialog 3 with dialog 2 for one item on the activity's thread. The info
 * comes from the item and the ShoutcastInfo it was built with.
 */
package com.cyroto.bestislamicringtones;

/**
 * Removes dialog 3, fills and shows dialog 2, then starts loading more info for the item's URL.
 */
final class Audio150785_ShowTrackDialogRunnable implements Runnable {
    final Audio150785 activity;
    final AudioItem item;
    final ShoutcastInfo result;

    Audio150785_ShowTrackDialogRunnable(Audio150785 activity, AudioItem item, ShoutcastInfo result) {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // The fields are filled before the view is prepared and the dialog shown.
        activity.setTrackInfo(item, result);
        Audio150785.prepareTrackView(activity);
        // The flag is set before showDialog(2), so it is already true when the dialog is shown.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        // The URI-keyed load starts only after dialog 2 is visible.
        Audio150785.startTrackInfoLoad(activity, item.getUri());
    }
}
