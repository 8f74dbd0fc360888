/*
 * Event handler for the free-version dialog's close button; on any event it hides the dialog
 * currently stored in its notifier's package-private field.
 */
package com.gluonhq.impl.charm.license;

import javafx.event.Event;
import javafx.event.EventHandler;

final class CloseDialogHandler implements EventHandler {

    private final FreeVersionNotifier owner;

    private CloseDialogHandler(FreeVersionNotifier owner) {
        this.owner = owner;
    }

    @Override
    public void handle(Event event) {
        owner.dialog.hide();
    }

    public static EventHandler create(FreeVersionNotifier owner) {
        return new CloseDialogHandler(owner);
    }
}
