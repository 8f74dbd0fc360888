package com.gluonhq.charm.glisten.control;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

/**
 * Mouse handler for DaysView; the cast in handle throws ClassCastException for any non-MouseEvent.
 */
final class DatePickerMouseHandler implements EventHandler {
    private final DatePicker.DaysView owner;

    private DatePickerMouseHandler(DatePicker.DaysView owner) {
        this.owner = owner;
    }

    private void handle_Hidden(MouseEvent event) {
        DatePicker.DaysView.onMouseEvent(this.owner, event);
    }

    @Override
    public void handle(Event event) {
        this.handle_Hidden((MouseEvent)event);
    }

    /**
     * Returns a new handler each call.
     */
    public static EventHandler of(DatePicker.DaysView owner) {
        return new DatePickerMouseHandler(owner);
    }
}
