/*
 * Rebuilds the header skin it holds each time the observed value becomes invalid; HeaderSkin
 * registers it on the subtitle property so the subtitle label is added, changed or removed.
 */
package com.gluonhq.impl.charm.navigation.skin;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;

final class HeaderSubtitleListener implements InvalidationListener {

    private final HeaderSkin skin;

    private HeaderSubtitleListener(HeaderSkin skin) {
        this.skin = skin;
    }

    public final void invalidated(Observable observable) {
        skin.rebuild();
    }

    public static InvalidationListener create(HeaderSkin skin) {
        return new HeaderSubtitleListener(skin);
    }
}
