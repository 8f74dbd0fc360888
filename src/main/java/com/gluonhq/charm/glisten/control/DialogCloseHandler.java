package com.gluonhq.charm.glisten.control;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

/**
 * Close-icon press handler bound to one dialog; an event that is not a MouseEvent throws ClassCastException
 * at the cast.
 */
final class DialogCloseHandler implements EventHandler {

    private final Dialog dialog;

    private DialogCloseHandler(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void handle(Event event) {
        // Every event is forwarded with the same dialog; this handler never checks the button or
        // the click count.
        Dialog.onClosePressed(dialog, (MouseEvent) event);
    }

    public static EventHandler create(Dialog dialog) {
        return new DialogCloseHandler(dialog);
    }
}
