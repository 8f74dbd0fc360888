package com.gluonhq.charm.glisten.mvc;

import com.gluonhq.charm.glisten.control.LifecycleEvent;

import javafx.event.Event;
import javafx.event.EventHandler;

/**
 * Passes events to View.onShown; any event that is not a LifecycleEvent fails the cast with
 * ClassCastException.
 */
final class ViewShownHandler
implements EventHandler {
    private final View view;

    private ViewShownHandler(View view) {
        this.view = view;
    }

    @Override
    public final void handle(Event event) {
        // The view is passed explicitly, so a single static onShown serves all views.
        View.onShown(this.view, (LifecycleEvent)event);
    }

    public static EventHandler create(View view) {
        return new ViewShownHandler(view);
    }
}
