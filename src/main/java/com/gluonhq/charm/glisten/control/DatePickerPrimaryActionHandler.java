/*
 * Connects action events to DatePicker.onPrimaryAction for the DatePicker passed to of; the
 * secondary handler has the same shape but calls onSecondaryAction.
 */
package com.gluonhq.charm.glisten.control;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;

final class DatePickerPrimaryActionHandler implements EventHandler {
    private final DatePicker picker;

    private DatePickerPrimaryActionHandler(DatePicker picker) {
        this.picker = picker;
    }

    private void handle_Hidden(ActionEvent event) {
        DatePicker.onPrimaryAction(this.picker, event);
    }

    @Override
    public void handle(Event event) {
        // Arguments that are not ActionEvents fail this cast with ClassCastException.
        this.handle_Hidden((ActionEvent)event);
    }

    public static EventHandler of(DatePicker picker) {
        return new DatePickerPrimaryActionHandler(picker);
    }
}
