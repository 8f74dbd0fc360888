package com.gluonhq.impl.charm.listview;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;

/**
 * Forwards changes of an onAction property to the owning list skin. The raw ChangeListener casts
 * both values to EventHandler, so it only suits properties holding handlers.
 */
final class OnActionChangeListener implements ChangeListener {

    private final CharmListSkin skin;

    private OnActionChangeListener(CharmListSkin skin) {
        this.skin = skin;
    }

    @Override
    public final void changed(ObservableValue _this, Object old, Object now) {
        // Either value may be null when a handler is first set or cleared.
        CharmListSkin.onActionChanged(skin,
            _this, (EventHandler) old, (EventHandler) now);
    }

    public static ChangeListener create(CharmListSkin skin) {
        OnActionChangeListener ret = new OnActionChangeListener(skin);
        return ret;
    }
}
