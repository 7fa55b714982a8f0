/*
 * Feeds a ListView from a Playlist: each row is inflated once and then recycled, filled from the
 * AudioItem at its position, and coloured when that position holds the playlist's cursor.
 */
package com.cyroto.bestislamicringtones;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One row a clip: its title and description, with the playlist's current clip highlighted.
 */
class PlaylistAdapter extends BaseAdapter {
    private static final int CURRENT_ROW_COLOUR = 0xFF1B5E20;

    private final Context context;
    private final int rowLayout;
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
        this.context = context;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // notifyDataSetChanged makes the list query the count and rows again for the new playlist.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null playlist shows as an empty list.
        return playlist == null ? 0 : playlist.size();
    }

    /**
     * Null for a position outside the playlist.
     */
    @Override
    public Object getItem(int position) {
        return playlist == null ? null : playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow a track when the playlist changes.
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = LayoutInflater.from(context).inflate(rowLayout, parent, false);
        }
        AudioItem item = playlist.getItem(position);
        ((TextView) row.findViewById(R.id.row_title)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.row_description)).setText(item.getDescription());
        // Colour 0 is fully transparent, which clears a highlight left on a recycled row.
        row.setBackgroundColor(playlist.isCurrentIndex(position) ? CURRENT_ROW_COLOUR : 0);
        return row;
    }
}
