package com.gluonhq.charm.glisten.control;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;

/**
 * Column, unit and direction are fixed at creation, so each combination that is needed requires
 * its own instance; every action passes all three along with the ActionEvent.
 */
final class TimeColumnStepHandler implements EventHandler {

    private final TimePicker.TimeColumn column;
    private final TimePicker.TimeUnit unit;
    private final boolean up;

    private TimeColumnStepHandler(TimePicker.TimeColumn column, TimePicker.TimeUnit unit, boolean up) {
        this.column = column;
        this.unit = unit;
        this.up = up;
    }

    @Override
    public final void handle(Event event) {
        // The step uses the column's own unit: up adds 1 and down subtracts 1 with wrapping, so
        // down from 00 minutes gives 59.
        TimePicker.TimeColumn.onStep(column, unit, up, (ActionEvent) event);
    }

    public static EventHandler create(TimePicker.TimeColumn column, TimePicker.TimeUnit unit, boolean up) {
        return new TimeColumnStepHandler(column, unit, up);
    }
}
