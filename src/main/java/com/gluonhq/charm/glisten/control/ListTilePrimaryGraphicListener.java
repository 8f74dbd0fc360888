/*
 * Change listener for one ListTile that casts old and new values to Node and passes them, with the
 * observable, to ListTile.onPrimaryGraphicChanged.
 */
package com.gluonhq.charm.glisten.control;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;

final class ListTilePrimaryGraphicListener implements ChangeListener {

    private final ListTile tile;

    private ListTilePrimaryGraphicListener(ListTile tile) {
        this.tile = tile;
    }

    @Override
    public final void changed(ObservableValue observable, Object oldValue, Object newValue) {
        // A null value passes the cast; a value that is not a Node throws ClassCastException.
        ListTile.onPrimaryGraphicChanged(tile, observable, (Node) oldValue, (Node) newValue);
    }

    public static ChangeListener create(ListTile tile) {
        return new ListTilePrimaryGraphicListener(tile);
    }
}
