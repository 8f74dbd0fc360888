package com.gluonhq.charm.glisten.control;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;

/**
 * Carries a BodyContent fixed at creation, so one static handler can tell which target fired;
 * the event must be an ActionEvent.
 */
final class DatePickerViewFadeHandler implements EventHandler {
    private final DatePicker.DateView owner;
    /**
     * The target is fixed at creation and sent with every event, whatever fired it. A handler made
     * for one target must therefore not be set on another target's fade.
     */
    private final DatePicker.BodyContent target;

    private DatePickerViewFadeHandler(DatePicker.DateView owner, DatePicker.BodyContent target) {
        this.owner = owner;
        this.target = target;
    }

    private void handle_Hidden(ActionEvent event) {
        DatePicker.DateView.onFadedOut(this.owner, this.target, event);
    }

    @Override
    public void handle(Event event) {
        this.handle_Hidden((ActionEvent)event);
    }

    /**
     * Make one handler per target; each call returns a distinct instance.
     */
    public static EventHandler of(DatePicker.DateView owner, DatePicker.BodyContent target) {
        return new DatePickerViewFadeHandler(owner, target);
    }
}
