package com.gluonhq.charm.glisten.control;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;

/**
 * Action handler for one Alert; any event other than an ActionEvent fails the cast.
 */
final class AlertActionHandler implements EventHandler {

    private final Alert alert;

    private AlertActionHandler(Alert alert) {
        this.alert = alert;
    }

    @Override
    public final void handle(Event event) {
        Alert.handleCancel(alert, (ActionEvent) event);
    }

    public static EventHandler create(Alert alert) {
        return new AlertActionHandler(alert);
    }
}
