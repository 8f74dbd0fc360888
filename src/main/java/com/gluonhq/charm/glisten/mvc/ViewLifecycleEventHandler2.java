package com.gluonhq.charm.glisten.mvc;

import com.gluonhq.charm.glisten.control.LifecycleEvent;

import javafx.event.Event;
import javafx.event.EventHandler;

/**
 * Passes events to View.access$7000; any event that is not a LifecycleEvent fails the cast with
 * ClassCastException.
 */
final class ViewLifecycleEventHandler2
implements EventHandler {
    private final View view;

    private ViewLifecycleEventHandler2(View view) {
        this.view = view;
    }

    @Override
    public final void handle(Event event) {
        View.access$7000(this.view, (LifecycleEvent)event);
    }

    public static EventHandler create(View view) {
        return new ViewLifecycleEventHandler2(view);
    }
}
