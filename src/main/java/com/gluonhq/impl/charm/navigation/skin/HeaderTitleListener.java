/*
 * Rebuilds the header skin it holds each time the observed value becomes invalid; HeaderSkin
 * registers it on the header's title property to refresh the title label.
 */
package com.gluonhq.impl.charm.navigation.skin;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;

final class HeaderTitleListener implements InvalidationListener {

    private final HeaderSkin skin;

    private HeaderTitleListener(HeaderSkin skin) {
        this.skin = skin;
    }

    public final void invalidated(Observable observable) {
        skin.rebuild();
    }

    public static InvalidationListener create(HeaderSkin skin) {
        return new HeaderTitleListener(skin);
    }
}
