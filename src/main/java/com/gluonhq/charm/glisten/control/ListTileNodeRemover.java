package com.gluonhq.charm.glisten.control;

import java.util.function.Consumer;

import javafx.scene.Node;

/**
 * Hands each node it receives to the tile for removal; an argument that is not a Node throws
 * ClassCastException.
 */
final class ListTileNodeRemover implements Consumer {

    private final ListTile tile;

    private ListTileNodeRemover(ListTile tile) {
        this.tile = tile;
    }

    @Override
    public final void accept(Object node) {
        // ListTile calls it only through Optional.ifPresent, so a null graphic never reaches this
        // cast.
        ListTile.removeNode(tile, (Node) node);
    }

    public static Consumer create(ListTile tile) {
        return new ListTileNodeRemover(tile);
    }
}
