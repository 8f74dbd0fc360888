package com.gluonhq.impl.charm.listview;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * Forwards changes of the sticky header index to the owning list skin. Values are cast to Number,
 * so one listener serves any numeric property type.
 */
final class StickyIndexListener implements ChangeListener {

    private final CharmListSkin skin;

    private StickyIndexListener(CharmListSkin skin) {
        this.skin = skin;
    }

    @Override
    public final void changed(ObservableValue observable, Object old, Object now) {
        // Null values pass the cast. A non-numeric property throws ClassCastException on its first
        // change.
        CharmListSkin.stickyIndexChanged(skin, observable, (Number) old, (Number) now);
    }

    /**
     * Raw return type, so it can be added to any numeric property with only an unchecked warning.
     */
    public static ChangeListener create(CharmListSkin skin) {
        return new StickyIndexListener(skin);
    }
}
