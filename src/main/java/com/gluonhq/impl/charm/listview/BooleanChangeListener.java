package com.gluonhq.impl.charm.listview;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * Forwards changes of a pull-enabled flag to the owning list skin. The casts assume the observed
 * property holds Boolean values.
 */
final class BooleanChangeListener implements ChangeListener {

    private final CharmListSkin skin;

    private BooleanChangeListener(CharmListSkin skin) {
        this.skin = skin;
    }

    @Override
    public final void changed(ObservableValue _this, Object old, Object now) {
        // Unboxed use of old or now would fail on a null Boolean value.
        CharmListSkin.pullEnabledChanged(skin,
            _this,
            (Boolean) old,
            (Boolean) now);
    }

    public static ChangeListener create(CharmListSkin skin) {
        BooleanChangeListener ret = new BooleanChangeListener(skin);
        return ret;
    }
}
