/*
 * Adapts a mouse-click handler into an action call: whatever event arrives, the wrapped handler
 * receives a fresh ActionEvent, so the click's source and target are not passed on.
 */
package com.gluonhq.impl.charm.navigation.skin;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;

final class ArrowClickHandler implements EventHandler {

    private final EventHandler handler;

    private ArrowClickHandler(EventHandler handler) {
        this.handler = handler;
    }

    public final void handle(Event event) {
        handler.handle(new ActionEvent());
    }

    public static EventHandler create(EventHandler handler) {
        return new ArrowClickHandler(handler);
    }
}
