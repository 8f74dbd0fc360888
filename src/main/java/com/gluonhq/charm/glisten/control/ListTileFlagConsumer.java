package com.gluonhq.charm.glisten.control;

import java.util.function.Consumer;

import javafx.scene.Node;

/**
 * Like ListTileNodeConsumer, but a boolean fixed at creation is passed along with every node.
 */
final class ListTileFlagConsumer implements Consumer {

    private final ListTile tile;
    private final boolean enabled;

    private ListTileFlagConsumer(ListTile tile, boolean enabled) {
        this.tile = tile;
        this.enabled = enabled;
    }

    @Override
    public final void accept(Object node) {
        ListTile.addNode(tile, enabled, (Node) node);
    }

    public static Consumer create(ListTile tile, boolean enabled) {
        return new ListTileFlagConsumer(tile, enabled);
    }
}
