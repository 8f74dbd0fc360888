package com.gluonhq.charm.glisten.control;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;

/**
 * Routes to a different ListTile method than ListTilePrimaryGraphicListener does, so the two
 * cannot replace each other.
 */
final class ListTileSecondaryGraphicListener implements ChangeListener {

    private final ListTile tile;

    private ListTileSecondaryGraphicListener(ListTile tile) {
        this.tile = tile;
    }

    @Override
    public final void changed(ObservableValue observable, Object oldValue, Object newValue) {
        // Same casts as the primary listener; only the target differs, appending the new graphic
        // after the text.
        ListTile.onSecondaryGraphicChanged(tile, observable, (Node) oldValue, (Node) newValue);
    }

    public static ChangeListener create(ListTile tile) {
        return new ListTileSecondaryGraphicListener(tile);
    }
}
