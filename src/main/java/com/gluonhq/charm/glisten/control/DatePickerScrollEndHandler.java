/*
 * Delivers scroll events to DatePicker.Navigator.onScrollEnd for the Navigator bound by of; the
 * update handler calls onScrollUpdate in the same way.
 */
package com.gluonhq.charm.glisten.control;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.ScrollEvent;

final class DatePickerScrollEndHandler implements EventHandler {
    private final DatePicker.Navigator owner;

    private DatePickerScrollEndHandler(DatePicker.Navigator owner) {
        this.owner = owner;
    }

    private void handle_Hidden(ScrollEvent event) {
        DatePicker.Navigator.onScrollEnd(this.owner, event);
    }

    @Override
    public void handle(Event event) {
        // Requires a ScrollEvent; anything else throws ClassCastException here.
        this.handle_Hidden((ScrollEvent)event);
    }

    public static EventHandler of(DatePicker.Navigator owner) {
        return new DatePickerScrollEndHandler(owner);
    }
}
