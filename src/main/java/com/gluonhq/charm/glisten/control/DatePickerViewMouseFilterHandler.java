/*
 * Sends mouse events to DatePicker.DateView.onMouseFilterEvent for the DateView given to of; the
 * header click handler reaches onHeaderClicked instead.
 */
package com.gluonhq.charm.glisten.control;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class DatePickerViewMouseFilterHandler implements EventHandler {
    private final DatePicker.DateView owner;

    private DatePickerViewMouseFilterHandler(DatePicker.DateView owner) {
        this.owner = owner;
    }

    private void handle_Hidden(MouseEvent event) {
        DatePicker.DateView.onMouseFilterEvent(this.owner, event);
    }

    @Override
    public void handle(Event event) {
        // Any event that is not a MouseEvent throws ClassCastException at this cast.
        this.handle_Hidden((MouseEvent)event);
    }

    public static EventHandler of(DatePicker.DateView owner) {
        return new DatePickerViewMouseFilterHandler(owner);
    }
}
