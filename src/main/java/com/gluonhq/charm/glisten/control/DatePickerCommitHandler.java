/*
 * Routes action events to DatePicker.Navigator.onCommit for the Navigator captured by of; handle
 * casts each event to ActionEvent, so any other Event type throws ClassCastException.
 */
package com.gluonhq.charm.glisten.control;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;

final class DatePickerCommitHandler implements EventHandler {
    /**
     * Tells the static onCommit which navigator fired.
     */
    private final DatePicker.Navigator owner;

    private DatePickerCommitHandler(DatePicker.Navigator owner) {
        this.owner = owner;
    }

    private void handle_Hidden(ActionEvent event) {
        DatePicker.Navigator.onCommit(this.owner, event);
    }

    @Override
    public void handle(Event event) {
        this.handle_Hidden((ActionEvent)event);
    }

    public static EventHandler of(DatePicker.Navigator owner) {
        return new DatePickerCommitHandler(owner);
    }
}
