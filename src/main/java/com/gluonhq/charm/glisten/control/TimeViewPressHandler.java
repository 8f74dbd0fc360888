package com.gluonhq.charm.glisten.control;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

/**
 * Adapts a raw EventHandler to the mouse-press callback of the owning TimeView; any event that is not a
 * MouseEvent fails the cast in handle with ClassCastException.
 */
final class TimeViewPressHandler implements EventHandler {
    private final TimePicker.TimeView owner;

    private TimeViewPressHandler(TimePicker.TimeView owner) {
        this.owner = owner;
    }

    private void handle_Hidden(MouseEvent event) {
        // The static callback takes its owner as an argument, so one method serves every TimeView;
        // this handler keeps that owner reachable while registered.
        TimePicker.TimeView.onMousePressed(this.owner, event);
    }

    @Override
    public void handle(Event event) {
        this.handle_Hidden((MouseEvent)event);
    }

    /**
     * Each call returns a new instance, so removing a handler needs the same reference that was
     * added.
     */
    public static EventHandler of(TimePicker.TimeView owner) {
        return new TimeViewPressHandler(owner);
    }
}
