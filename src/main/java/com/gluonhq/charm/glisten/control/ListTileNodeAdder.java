package com.gluonhq.charm.glisten.control;

import java.util.function.Consumer;

import javafx.scene.Node;

/**
 * Like ListTileNodeRemover, but it adds the node, with a primary flag fixed at creation.
 */
final class ListTileNodeAdder implements Consumer {

    private final ListTile tile;
    private final boolean primary;

    private ListTileNodeAdder(ListTile tile, boolean primary) {
        this.tile = tile;
        this.primary = primary;
    }

    @Override
    public final void accept(Object node) {
        // The flag picks the side: true inserts at index 0 before the text, false appends after
        // it.
        ListTile.addNode(tile, primary, (Node) node);
    }

    public static Consumer create(ListTile tile, boolean primary) {
        return new ListTileNodeAdder(tile, primary);
    }
}
