package com.gluonhq.charm.glisten.control;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

/**
 * Press handler for a TimeSpinner that goes to onMousePressed; an event that is not a MouseEvent
 * throws ClassCastException.
 */
final class TimeSpinnerPressHandler implements EventHandler {

    private final TimePicker.TimeSpinner spinner;

    private TimeSpinnerPressHandler(TimePicker.TimeSpinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public final void handle(Event event) {
        TimePicker.TimeSpinner.onMousePressed(spinner, (MouseEvent) event);
    }

    public static EventHandler create(TimePicker.TimeSpinner spinner) {
        return new TimeSpinnerPressHandler(spinner);
    }
}
