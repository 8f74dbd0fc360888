/*
 * List change listener for one ListTile that hands each Change, as received, to
 * ListTile.onTextLinesChanged. It does not step through the change itself.
 */
package com.gluonhq.charm.glisten.control;

import javafx.collections.ListChangeListener;

final class ListTileTextLinesListener implements ListChangeListener {

    private final ListTile tile;

    private ListTileTextLinesListener(ListTile tile) {
        this.tile = tile;
    }

    @Override
    public final void onChanged(ListChangeListener.Change change) {
        ListTile.onTextLinesChanged(tile, change);
    }

    public static ListChangeListener create(ListTile tile) {
        return new ListTileTextLinesListener(tile);
    }
}
