/*
 * Binds a Navigator to DatePicker.Navigator.onSlidBack so that static method can be registered as
 * an ordinary EventHandler created through of.
 */
package com.gluonhq.charm.glisten.control;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;

/**
 * End of a slide back, routed to onSlidBack; the event must be an ActionEvent.
 */
final class DatePickerSlideBackHandler implements EventHandler {
    /**
     * Captured once at creation; each handled event goes to onSlidBack with this navigator as its
     * first argument.
     */
    private final DatePicker.Navigator owner;

    private DatePickerSlideBackHandler(DatePicker.Navigator owner) {
        this.owner = owner;
    }

    private void handle_Hidden(ActionEvent event) {
        DatePicker.Navigator.onSlidBack(this.owner, event);
    }

    @Override
    public void handle(Event event) {
        this.handle_Hidden((ActionEvent)event);
    }

    public static EventHandler of(DatePicker.Navigator owner) {
        return new DatePickerSlideBackHandler(owner);
    }
}
