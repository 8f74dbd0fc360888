/*
 * Rebuilds the item skin it holds each time the observed value becomes invalid; ItemSkin registers
 * it on the item's graphic property so a new graphic is shown.
 */
package com.gluonhq.impl.charm.navigation.skin;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;

final class ItemGraphicListener implements InvalidationListener {

    private final ItemSkin skin;

    private ItemGraphicListener(ItemSkin skin) {
        this.skin = skin;
    }

    public final void invalidated(Observable observable) {
        skin.rebuild();
    }

    public static InvalidationListener create(ItemSkin skin) {
        return new ItemGraphicListener(skin);
    }
}
