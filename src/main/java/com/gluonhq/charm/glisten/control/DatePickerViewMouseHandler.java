package com.gluonhq.charm.glisten.control;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

/**
 * Regular mouse handler for a DateView; contrast the filter variant, which goes to
 * onMouseFilterEvent instead.
 */
final class DatePickerViewMouseHandler implements EventHandler {
    private final DatePicker.DateView owner;

    private DatePickerViewMouseHandler(DatePicker.DateView owner) {
        this.owner = owner;
    }

    private void handle_Hidden(MouseEvent event) {
        DatePicker.DateView.onMouseEvent(this.owner, event);
    }

    @Override
    public void handle(Event event) {
        this.handle_Hidden((MouseEvent)event);
    }

    /**
     * Each call yields a distinct handler bound to one view.
     */
    public static EventHandler of(DatePicker.DateView owner) {
        return new DatePickerViewMouseHandler(owner);
    }
}
