/*
 * Routes action events to DatePicker.onSecondaryAction for the DatePicker given to of, mirroring
 * the primary action handler.
 */
package com.gluonhq.charm.glisten.control;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;

final class DatePickerSecondaryActionHandler implements EventHandler {
    private final DatePicker picker;

    private DatePickerSecondaryActionHandler(DatePicker picker) {
        this.picker = picker;
    }

    private void handle_Hidden(ActionEvent event) {
        DatePicker.onSecondaryAction(this.picker, event);
    }

    @Override
    public void handle(Event event) {
        // An event that is not an ActionEvent throws ClassCastException before onSecondaryAction
        // runs.
        this.handle_Hidden((ActionEvent)event);
    }

    public static EventHandler of(DatePicker picker) {
        return new DatePickerSecondaryActionHandler(picker);
    }
}
