package com.gluonhq.charm.glisten.control;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;

/**
 * Goes to onSecondaryAction, unlike TimePickerPrimaryActionHandler; an event that is not an
 * ActionEvent fails the cast.
 */
final class TimePickerSecondaryActionHandler implements EventHandler {

    private final TimePicker picker;

    private TimePickerSecondaryActionHandler(TimePicker picker) {
        this.picker = picker;
    }

    @Override
    public final void handle(Event event) {
        TimePicker.onSecondaryAction(picker, (ActionEvent) event);
    }

    public static EventHandler create(TimePicker picker) {
        return new TimePickerSecondaryActionHandler(picker);
    }
}
