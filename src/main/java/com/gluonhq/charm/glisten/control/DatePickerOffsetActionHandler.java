/*
 * Action handler that calls DatePicker.Navigator.onOffsetAction with a Navigator and a numeric
 * amount, both fixed when of builds it.
 */
package com.gluonhq.charm.glisten.control;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;

final class DatePickerOffsetActionHandler implements EventHandler {
    private final DatePicker.Navigator owner;
    /**
     * Passed on unchanged with each event; two instances built with 1.0 and -1.0 call the same
     * onOffsetAction but pass those different values.
     */
    private final double amount;

    private DatePickerOffsetActionHandler(DatePicker.Navigator owner, double amount) {
        this.owner = owner;
        this.amount = amount;
    }

    private void handle_Hidden(ActionEvent event) {
        DatePicker.Navigator.onOffsetAction(this.owner, this.amount, event);
    }

    @Override
    public void handle(Event event) {
        this.handle_Hidden((ActionEvent)event);
    }

    public static EventHandler of(DatePicker.Navigator owner, double amount) {
        return new DatePickerOffsetActionHandler(owner, amount);
    }
}
