package com.gluonhq.charm.glisten.control;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;

/**
 * Action handler for a TimePicker that goes to access$6900; TimePickerSecondaryActionHandler calls
 * access$7000 instead.
 */
final class TimePickerActionHandler implements EventHandler {

    private final TimePicker picker;

    private TimePickerActionHandler(TimePicker picker) {
        this.picker = picker;
    }

    @Override
    public final void handle(Event event) {
        TimePicker.access$6900(picker, (ActionEvent) event);
    }

    public static EventHandler create(TimePicker picker) {
        return new TimePickerActionHandler(picker);
    }
}
