package com.gluonhq.charm.glisten.control;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;

/**
 * Carries an ActionTarget fixed at creation, so one static handler can tell which target fired;
 * the event must be an ActionEvent.
 */
final class DatePickerViewActionHandler implements EventHandler {
    private final DatePicker.DateView owner;
    private final DatePicker.ActionTarget target;

    private DatePickerViewActionHandler(DatePicker.DateView owner, DatePicker.ActionTarget target) {
        this.owner = owner;
        this.target = target;
    }

    private void handle_Hidden(ActionEvent event) {
        DatePicker.DateView.onActionEvent(this.owner, this.target, event);
    }

    @Override
    public void handle(Event event) {
        this.handle_Hidden((ActionEvent)event);
    }

    /**
     * Make one handler per target; each call returns a distinct instance.
     */
    public static EventHandler of(DatePicker.DateView owner, DatePicker.ActionTarget target) {
        return new DatePickerViewActionHandler(owner, target);
    }
}
