/*
 * Shared stateless handler that removes the dialog-fullscreen style class from the application's
 * app bar each time it runs, whatever the event. One instance serves every registration.
 */
package com.gluonhq.charm.glisten.control;

import com.gluonhq.charm.glisten.application.MobileApplication;

import javafx.event.Event;
import javafx.event.EventHandler;

final class FullScreenHiddenHandler implements EventHandler {

    private static final FullScreenHiddenHandler INSTANCE = new FullScreenHiddenHandler();

    private FullScreenHiddenHandler() {
    }

    @Override
    public final void handle(Event event) {
        MobileApplication.getInstance().getAppBar().getStyleClass().remove("dialog-fullscreen");
    }

    public static EventHandler getInstance() {
        return INSTANCE;
    }
}
