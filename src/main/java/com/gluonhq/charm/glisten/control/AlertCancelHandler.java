package com.gluonhq.charm.glisten.control;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;

/**
 * Cancel-button action handler for one Alert; any event other than an ActionEvent fails the cast.
 */
final class AlertCancelHandler implements EventHandler {

    private final Alert alert;

    private AlertCancelHandler(Alert alert) {
        this.alert = alert;
    }

    @Override
    public final void handle(Event event) {
        // Only forwards; what cancel does is decided by Alert.handleCancel.
        Alert.handleCancel(alert, (ActionEvent) event);
    }

    /**
     * A new handler on each call, bound to the given alert.
     */
    public static EventHandler create(Alert alert) {
        return new AlertCancelHandler(alert);
    }
}
