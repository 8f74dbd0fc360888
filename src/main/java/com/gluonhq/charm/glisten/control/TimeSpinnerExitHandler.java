package com.gluonhq.charm.glisten.control;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

/**
 * Mouse-exit handler for a TimeSpinner that goes to onMouseExited; press and release use separate
 * handlers.
 */
final class TimeSpinnerExitHandler implements EventHandler {

    private final TimePicker.TimeSpinner spinner;

    private TimeSpinnerExitHandler(TimePicker.TimeSpinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public final void handle(Event event) {
        // Only MouseEvents may be delivered here; the cast throws ClassCastException for any other
        // event type, before onMouseExited runs.
        TimePicker.TimeSpinner.onMouseExited(spinner, (MouseEvent) event);
    }

    public static EventHandler create(TimePicker.TimeSpinner spinner) {
        return new TimeSpinnerExitHandler(spinner);
    }
}
