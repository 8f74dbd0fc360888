package com.gluonhq.impl.charm.listview;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;

/**
 * Forwards changes of the onPullToRefresh property to the owning list skin. The raw ChangeListener
 * casts both values to EventHandler, so it only suits properties holding handlers.
 */
final class PullToRefreshHandlerListener implements ChangeListener {

    private final CharmListSkin skin;

    /**
     * Instances come only from create. The skin stays reachable while the property keeps this
     * listener.
     */
    private PullToRefreshHandlerListener(CharmListSkin skin) {
        this.skin = skin;
    }

    @Override
    public final void changed(ObservableValue observable, Object old, Object now) {
        // Either value may be null when a handler is first set or cleared.
        CharmListSkin.pullToRefreshHandlerChanged(skin,
            observable, (EventHandler) old, (EventHandler) now);
    }

    /**
     * Raw return type, so it can be added to the handler property with only an unchecked warning.
     */
    public static ChangeListener create(CharmListSkin skin) {
        return new PullToRefreshHandlerListener(skin);
    }
}
