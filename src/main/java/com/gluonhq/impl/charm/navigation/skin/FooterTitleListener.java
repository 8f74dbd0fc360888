package com.gluonhq.impl.charm.navigation.skin;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;

/**
 * Rebuilds the footer whenever its title property is invalidated, whatever the new value is.
 */
final class FooterTitleListener implements InvalidationListener {

    private final FooterSkin skin;

    private FooterTitleListener(FooterSkin skin) {
        this.skin = skin;
    }

    public final void invalidated(Observable _this) {
        skin.rebuild();
    }

    public static InvalidationListener create(FooterSkin skin) {
        FooterTitleListener ret = new FooterTitleListener(skin);
        return ret;
    }
}
