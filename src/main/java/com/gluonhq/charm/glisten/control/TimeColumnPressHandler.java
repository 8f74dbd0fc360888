package com.gluonhq.charm.glisten.control;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

/**
 * Press handler for a TimeColumn that goes to onMousePressed; an event that is not a MouseEvent
 * throws ClassCastException.
 */
final class TimeColumnPressHandler implements EventHandler {

    private final TimePicker.TimeColumn column;

    private TimeColumnPressHandler(TimePicker.TimeColumn column) {
        this.column = column;
    }

    @Override
    public final void handle(Event event) {
        TimePicker.TimeColumn.onMousePressed(column, (MouseEvent) event);
    }

    public static EventHandler create(TimePicker.TimeColumn column) {
        return new TimeColumnPressHandler(column);
    }
}
