/*
 * Turns a MenuSidePopupView into an ActionEvent handler that forwards every event, with the view
 * bound at creation, to MenuSidePopupView.handleAction.
 */
package com.gluonhq.charm.glisten.layout.layer;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class MenuSidePopupEventHandler implements EventHandler<ActionEvent> {
    private final MenuSidePopupView view;

    private MenuSidePopupEventHandler(MenuSidePopupView view) {
        this.view = view;
    }

    @Override
    public final void handle(ActionEvent event) {
        MenuSidePopupView.handleAction(this.view, event);
    }

    /**
     * Factory; the constructor is private.
     */
    public static EventHandler<ActionEvent> create(MenuSidePopupView view) {
        return new MenuSidePopupEventHandler(view);
    }
}
