package com.gluonhq.impl.charm.listview;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * Forwards numeric property changes to the owning list skin. Values are cast to Number, so one
 * listener serves any numeric property type.
 */
final class NumberChangeListener implements ChangeListener {

    private final CharmListSkin skin;

    private NumberChangeListener(CharmListSkin skin) {
        this.skin = skin;
    }

    @Override
    public final void changed(ObservableValue _this, Object old, Object now) {
        CharmListSkin.numberChanged(skin, _this, (Number) old, (Number) now);
    }

    public static ChangeListener create(CharmListSkin skin) {
        NumberChangeListener ret = new NumberChangeListener(skin);
        return ret;
    }
}
