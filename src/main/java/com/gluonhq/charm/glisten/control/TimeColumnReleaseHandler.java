package com.gluonhq.charm.glisten.control;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

/**
 * Release handler for a TimeColumn that goes to onMouseReleased; an event that is not a MouseEvent
 * throws ClassCastException.
 */
final class TimeColumnReleaseHandler implements EventHandler {

    private final TimePicker.TimeColumn column;

    private TimeColumnReleaseHandler(TimePicker.TimeColumn column) {
        this.column = column;
    }

    @Override
    public final void handle(Event event) {
        TimePicker.TimeColumn.onMouseReleased(column, (MouseEvent) event);
    }

    public static EventHandler create(TimePicker.TimeColumn column) {
        return new TimeColumnReleaseHandler(column);
    }
}
