/*
 * Holds one TimePicker and, for each event, casts it to ActionEvent and calls the static
 * TimePicker method with both. A non-ActionEvent throws ClassCastException before the call.
 */
package com.gluonhq.charm.glisten.control;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;

/**
 * Action handler for a TimePicker that goes to onPrimaryAction; TimePickerSecondaryActionHandler
 * calls onSecondaryAction instead.
 */
final class TimePickerPrimaryActionHandler implements EventHandler {

    /**
     * Set once, through create only, since the constructor is private.
     */
    private final TimePicker picker;

    private TimePickerPrimaryActionHandler(TimePicker picker) {
        this.picker = picker;
    }

    @Override
    public final void handle(Event event) {
        TimePicker.onPrimaryAction(picker, (ActionEvent) event);
    }

    public static EventHandler create(TimePicker picker) {
        return new TimePickerPrimaryActionHandler(picker);
    }
}
