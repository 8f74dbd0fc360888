package com.gluonhq.charm.glisten.control;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

/**
 * Drag handler for a TimeColumn that goes to onMouseDragged; an event that is not a MouseEvent throws
 * ClassCastException.
 */
final class TimeColumnDragHandler implements EventHandler {

    private final TimePicker.TimeColumn column;

    private TimeColumnDragHandler(TimePicker.TimeColumn column) {
        this.column = column;
    }

    @Override
    public final void handle(Event event) {
        TimePicker.TimeColumn.onMouseDragged(column, (MouseEvent) event);
    }

    public static EventHandler create(TimePicker.TimeColumn column) {
        return new TimeColumnDragHandler(column);
    }
}
