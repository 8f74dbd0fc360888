/*
 * Rebuilds the header skin it holds each time the observed value becomes invalid; HeaderSkin
 * registers it on the header's graphic property so the graphic row follows changes.
 */
package com.gluonhq.impl.charm.navigation.skin;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;

final class HeaderGraphicListener implements InvalidationListener {

    private final HeaderSkin skin;

    private HeaderGraphicListener(HeaderSkin skin) {
        this.skin = skin;
    }

    public final void invalidated(Observable observable) {
        skin.rebuild();
    }

    public static InvalidationListener create(HeaderSkin skin) {
        return new HeaderGraphicListener(skin);
    }
}
