package com.gluonhq.charm.glisten.control;

import java.util.function.Consumer;

import javafx.scene.Node;

/**
 * Hands each node it receives to the tile; an argument that is not a Node throws
 * ClassCastException.
 */
final class ListTileNodeConsumer implements Consumer {

    private final ListTile tile;

    private ListTileNodeConsumer(ListTile tile) {
        this.tile = tile;
    }

    @Override
    public final void accept(Object node) {
        ListTile.removeNode(tile, (Node) node);
    }

    public static Consumer create(ListTile tile) {
        return new ListTileNodeConsumer(tile);
    }
}
