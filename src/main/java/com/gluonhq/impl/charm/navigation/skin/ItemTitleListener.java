package com.gluonhq.impl.charm.navigation.skin;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;

/**
 * Rebuilds the item skin it holds each time the observed value becomes invalid; ItemSkin registers
 * it on the item's title property to refresh the label.
 */
final class ItemTitleListener implements InvalidationListener {

    private final ItemSkin skin;

    private ItemTitleListener(ItemSkin skin) {
        this.skin = skin;
    }

    public final void invalidated(Observable observable) {
        skin.rebuild();
    }

    public static InvalidationListener create(ItemSkin skin) {
        return new ItemTitleListener(skin);
    }
}
