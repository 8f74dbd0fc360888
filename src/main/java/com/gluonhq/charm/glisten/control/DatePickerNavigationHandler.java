/*
 * Turns action events into calls to DatePicker.Navigator.onNavigation for the Navigator given to
 * of.
 */
package com.gluonhq.charm.glisten.control;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;

/**
 * Main navigation action for a Navigator; compare the slide-back handler, which goes to onSlidBack.
 */
final class DatePickerNavigationHandler implements EventHandler {
    private final DatePicker.Navigator owner;

    private DatePickerNavigationHandler(DatePicker.Navigator owner) {
        this.owner = owner;
    }

    private void handle_Hidden(ActionEvent event) {
        DatePicker.Navigator.onNavigation(this.owner, event);
    }

    @Override
    public void handle(Event event) {
        // Because of this cast to ActionEvent, a handler registered for any other event type
        // throws ClassCastException on the first event it receives.
        this.handle_Hidden((ActionEvent)event);
    }

    public static EventHandler of(DatePicker.Navigator owner) {
        return new DatePickerNavigationHandler(owner);
    }
}
