/*
 * Rebuilds the header skin it holds each time the observed value becomes invalid; HeaderSkin
 * registers it on onAction, so setting or clearing a handler adds or removes the arrow.
 */
package com.gluonhq.impl.charm.navigation.skin;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;

final class HeaderActionListener implements InvalidationListener {

    private final HeaderSkin skin;

    private HeaderActionListener(HeaderSkin skin) {
        this.skin = skin;
    }

    public final void invalidated(Observable observable) {
        skin.rebuild();
    }

    public static InvalidationListener create(HeaderSkin skin) {
        return new HeaderActionListener(skin);
    }
}
