/*
 * Shared handler that ignores every event. getInstance always returns the same stateless instance,
 * so one object can be registered in many places.
 */
package com.gluonhq.charm.glisten.control;

import javafx.event.Event;
import javafx.event.EventHandler;

final class NoOpActionHandler implements EventHandler {

    private static final NoOpActionHandler INSTANCE = new NoOpActionHandler();

    private NoOpActionHandler() {
    }

    @Override
    public final void handle(Event event) {
    }

    public static EventHandler getInstance() {
        return INSTANCE;
    }
}
