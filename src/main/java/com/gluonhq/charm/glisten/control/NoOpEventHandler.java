/*
 * Stateless handler whose handle method does nothing. getInstance returns its single static
 * instance for any number of registrations.
 */
package com.gluonhq.charm.glisten.control;

import javafx.event.Event;
import javafx.event.EventHandler;

final class NoOpEventHandler implements EventHandler {

    private static final NoOpEventHandler INSTANCE = new NoOpEventHandler();

    private NoOpEventHandler() {
    }

    @Override
    public final void handle(Event event) {
    }

    public static EventHandler getInstance() {
        return INSTANCE;
    }
}
