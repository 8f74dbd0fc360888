package com.gluonhq.charm.glisten.control;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.layout.VBox;
import javafx.stage.WindowEvent;

/**
 * Window-shown handler tied to a VBox rather than a dialog; anything other than a WindowEvent
 * throws ClassCastException.
 */
final class DialogBoxShownHandler implements EventHandler {

    private final VBox box;

    private DialogBoxShownHandler(VBox box) {
        this.box = box;
    }

    @Override
    public final void handle(Event event) {
        // The handler keeps no state but the box, so every window-shown event reaches Dialog with
        // that same box.
        Dialog.onBoxWindowShown(box, (WindowEvent) event);
    }

    public static EventHandler create(VBox box) {
        return new DialogBoxShownHandler(box);
    }
}
