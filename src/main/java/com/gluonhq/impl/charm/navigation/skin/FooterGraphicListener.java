/*
 * Rebuilds the footer skin it holds each time the observed value becomes invalid; FooterSkin
 * registers it on the footer's graphic property so a new graphic is shown.
 */
package com.gluonhq.impl.charm.navigation.skin;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;

final class FooterGraphicListener implements InvalidationListener {

    private final FooterSkin skin;

    private FooterGraphicListener(FooterSkin skin) {
        this.skin = skin;
    }

    public final void invalidated(Observable observable) {
        skin.rebuild();
    }

    public static InvalidationListener create(FooterSkin skin) {
        return new FooterGraphicListener(skin);
    }
}
