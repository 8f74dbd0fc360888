/*
 * Rebuilds the footer skin it holds each time the observed value becomes invalid; FooterSkin
 * registers it on the footer's title property to refresh the label.
 */
package com.gluonhq.impl.charm.navigation.skin;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;

final class FooterTitleListener implements InvalidationListener {

    private final FooterSkin skin;

    private FooterTitleListener(FooterSkin skin) {
        this.skin = skin;
    }

    public final void invalidated(Observable observable) {
        skin.rebuild();
    }

    public static InvalidationListener create(FooterSkin skin) {
        return new FooterTitleListener(skin);
    }
}
