package com.gluonhq.charm.glisten.control;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

/**
 * Regular click handler for a DateView's header; contrast the filter variant, which goes to
 * onMouseFilterEvent instead.
 */
final class DatePickerHeaderClickHandler implements EventHandler {
    /**
     * This is fixed at creation, and every event this handler gets goes to this one view, so each
     * view needs a handler of its own.
     */
    private final DatePicker.DateView owner;

    private DatePickerHeaderClickHandler(DatePicker.DateView owner) {
        this.owner = owner;
    }

    private void handle_Hidden(MouseEvent event) {
        DatePicker.DateView.onHeaderClicked(this.owner, event);
    }

    @Override
    public void handle(Event event) {
        this.handle_Hidden((MouseEvent)event);
    }

    /**
     * Each call yields a distinct handler bound to one view.
     */
    public static EventHandler of(DatePicker.DateView owner) {
        return new DatePickerHeaderClickHandler(owner);
    }
}
