package com.gluonhq.charm.glisten.control;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.ScrollEvent;

/**
 * Handles the start of a scroll for the Navigator; the update and end phases have their own
 * handlers.
 */
final class DatePickerScrollStartHandler implements EventHandler {
    private final DatePicker.Navigator owner;

    private DatePickerScrollStartHandler(DatePicker.Navigator owner) {
        this.owner = owner;
    }

    private void handle_Hidden(ScrollEvent event) {
        DatePicker.Navigator.onScrollStarted(this.owner, event);
    }

    @Override
    public void handle(Event event) {
        // The handler never checks the event type. If it were registered for ScrollEvent.ANY,
        // update and end events would reach onScrollStarted as well.
        this.handle_Hidden((ScrollEvent)event);
    }

    /**
     * Each call returns a new handler, so it cannot be matched against an earlier one on removal.
     */
    public static EventHandler of(DatePicker.Navigator owner) {
        return new DatePickerScrollStartHandler(owner);
    }
}
