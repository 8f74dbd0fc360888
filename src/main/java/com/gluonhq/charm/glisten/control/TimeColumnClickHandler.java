package com.gluonhq.charm.glisten.control;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

/**
 * Click handler for a TimeColumn that goes to onMouseClicked; press, drag and release each have their
 * own handler.
 */
final class TimeColumnClickHandler implements EventHandler {

    private final TimePicker.TimeColumn column;

    private TimeColumnClickHandler(TimePicker.TimeColumn column) {
        this.column = column;
    }

    @Override
    public final void handle(Event event) {
        // Forwarded on every click; onMouseClicked drops clicks that moved since the press, so a
        // drag does not also step.
        TimePicker.TimeColumn.onMouseClicked(column, (MouseEvent) event);
    }

    public static EventHandler create(TimePicker.TimeColumn column) {
        return new TimeColumnClickHandler(column);
    }
}
