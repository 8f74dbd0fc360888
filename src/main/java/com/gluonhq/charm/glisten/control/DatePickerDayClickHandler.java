/*
 * Sends mouse events to DatePicker.DaysView.onDayClicked along with the DaysView captured by of.
 */
package com.gluonhq.charm.glisten.control;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

/**
 * Click handler for DaysView; the cast in handle throws ClassCastException for any non-MouseEvent.
 */
final class DatePickerDayClickHandler implements EventHandler {
    private final DatePicker.DaysView owner;

    private DatePickerDayClickHandler(DatePicker.DaysView owner) {
        this.owner = owner;
    }

    private void handle_Hidden(MouseEvent event) {
        DatePicker.DaysView.onDayClicked(this.owner, event);
    }

    @Override
    public void handle(Event event) {
        // The cast rejects any non-MouseEvent with ClassCastException before onDayClicked is
        // reached, so register this only for mouse event types.
        this.handle_Hidden((MouseEvent)event);
    }

    public static EventHandler of(DatePicker.DaysView owner) {
        return new DatePickerDayClickHandler(owner);
    }
}
