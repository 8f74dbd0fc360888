/*
 * Event handler for one Dialog that casts each event to WindowEvent and passes it to
 * Dialog.onWindowHidden; any other event type throws ClassCastException.
 */
package com.gluonhq.charm.glisten.control;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.stage.WindowEvent;

final class DialogWindowHandler implements EventHandler {

    private final Dialog dialog;

    private DialogWindowHandler(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void handle(Event event) {
        Dialog.onWindowHidden(dialog, (WindowEvent) event);
    }

    public static EventHandler create(Dialog dialog) {
        return new DialogWindowHandler(dialog);
    }
}
