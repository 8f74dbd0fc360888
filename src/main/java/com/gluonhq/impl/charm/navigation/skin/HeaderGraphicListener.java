package com.gluonhq.impl.charm.navigation.skin;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;

/**
 * Rebuilds the header when its graphic property is invalidated, so the graphic row follows the
 * current node.
 */
final class HeaderGraphicListener implements InvalidationListener {

    private final HeaderSkin skin;

    private HeaderGraphicListener(HeaderSkin skin) {
        this.skin = skin;
    }

    public final void invalidated(Observable _this) {
        skin.rebuild();
    }

    public static InvalidationListener create(HeaderSkin skin) {
        HeaderGraphicListener ret = new HeaderGraphicListener(skin);
        return ret;
    }
}
