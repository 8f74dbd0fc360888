package com.gluonhq.impl.charm.listview;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * Forwards changes of the refresh-indicator-visible flag to the owning list skin. The casts assume the observed
 * property holds Boolean values.
 */
final class RefreshIndicatorVisibleListener implements ChangeListener {

    private final CharmListSkin skin;

    /**
     * Instances come only from create. The skin is held strongly while this listener is
     * registered.
     */
    private RefreshIndicatorVisibleListener(CharmListSkin skin) {
        this.skin = skin;
    }

    @Override
    public final void changed(ObservableValue observable, Object old, Object now) {
        // Unboxed use of old or now would fail on a null Boolean value.
        CharmListSkin.refreshIndicatorVisibleChanged(skin,
            observable,
            (Boolean) old,
            (Boolean) now);
    }

    /**
     * Raw return type. The Boolean casts in changed run only when a change fires.
     */
    public static ChangeListener create(CharmListSkin skin) {
        return new RefreshIndicatorVisibleListener(skin);
    }
}
