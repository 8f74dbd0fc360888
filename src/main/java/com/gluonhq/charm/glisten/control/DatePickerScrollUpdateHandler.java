/*
 * Delivers each scroll event it handles to DatePicker.Navigator.onScrollUpdate with the Navigator
 * bound at creation, alongside a separate handler that calls onScrollEnd.
 */
package com.gluonhq.charm.glisten.control;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.ScrollEvent;

final class DatePickerScrollUpdateHandler implements EventHandler {
    private final DatePicker.Navigator owner;

    private DatePickerScrollUpdateHandler(DatePicker.Navigator owner) {
        this.owner = owner;
    }

    private void handle_Hidden(ScrollEvent event) {
        DatePicker.Navigator.onScrollUpdate(this.owner, event);
    }

    @Override
    public void handle(Event event) {
        // The cast accepts only a ScrollEvent or one of its subtypes; other events throw
        // ClassCastException.
        this.handle_Hidden((ScrollEvent)event);
    }

    public static EventHandler of(DatePicker.Navigator owner) {
        return new DatePickerScrollUpdateHandler(owner);
    }
}
