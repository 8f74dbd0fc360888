/*
 * Back-button handler for a DialogLayer: it hides that layer's dialog, then consumes the event so
 * it travels no further.
 */
package com.gluonhq.charm.glisten.control;

import com.gluonhq.charm.glisten.application.MobileApplication;

import javafx.event.Event;
import javafx.event.EventHandler;

final class DialogBackHandler implements EventHandler {

    private final DialogLayer layer;

    private DialogBackHandler(DialogLayer layer) {
        this.layer = layer;
    }

    @Override
    public final void handle(Event event) {
        // The dialog is hidden before the cast below, so an event that is not a MobileEvent throws
        // ClassCastException only after hiding.
        layer.dialog.hide();
        ((MobileApplication.MobileEvent) event).consume();
    }

    public static EventHandler create(DialogLayer layer) {
        return new DialogBackHandler(layer);
    }
}
