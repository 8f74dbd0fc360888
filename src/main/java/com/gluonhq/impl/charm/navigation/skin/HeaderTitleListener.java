package com.gluonhq.impl.charm.navigation.skin;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;

/**
 * Rebuilds the header when its title property is invalidated, so a null or new title is shown.
 */
final class HeaderTitleListener implements InvalidationListener {

    private final HeaderSkin skin;

    private HeaderTitleListener(HeaderSkin skin) {
        this.skin = skin;
    }

    public final void invalidated(Observable _this) {
        skin.rebuild();
    }

    public static InvalidationListener create(HeaderSkin skin) {
        HeaderTitleListener ret = new HeaderTitleListener(skin);
        return ret;
    }
}
