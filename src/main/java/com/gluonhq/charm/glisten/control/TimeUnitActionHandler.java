package com.gluonhq.charm.glisten.control;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;

/**
 * Column, unit and flag are fixed at creation, so each combination that is needed requires its own
 * instance; every action passes all three along with the ActionEvent.
 */
final class TimeUnitActionHandler implements EventHandler {

    private final TimePicker.TimeColumn column;
    private final TimePicker.TimeUnit unit;
    private final boolean enabled;

    private TimeUnitActionHandler(TimePicker.TimeColumn column, TimePicker.TimeUnit unit, boolean enabled) {
        this.column = column;
        this.unit = unit;
        this.enabled = enabled;
    }

    @Override
    public final void handle(Event event) {
        TimePicker.TimeColumn.onStep(column, unit, enabled, (ActionEvent) event);
    }

    public static EventHandler create(TimePicker.TimeColumn column, TimePicker.TimeUnit unit, boolean enabled) {
        return new TimeUnitActionHandler(column, unit, enabled);
    }
}
