package com.gluonhq.charm.glisten.control;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

/**
 * Release handler for a TimeSpinner that goes to onMouseReleased; an event that is not a MouseEvent
 * throws ClassCastException.
 */
final class TimeSpinnerReleaseHandler implements EventHandler {

    private final TimePicker.TimeSpinner spinner;

    private TimeSpinnerReleaseHandler(TimePicker.TimeSpinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public final void handle(Event event) {
        TimePicker.TimeSpinner.onMouseReleased(spinner, (MouseEvent) event);
    }

    public static EventHandler create(TimePicker.TimeSpinner spinner) {
        return new TimeSpinnerReleaseHandler(spinner);
    }
}
