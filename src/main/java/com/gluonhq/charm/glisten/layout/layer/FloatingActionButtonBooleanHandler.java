package com.gluonhq.charm.glisten.layout.layer;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Action handler bound to one button and a fixed flag; it forwards each event to
 * FloatingActionButton.closeMiniFabsFromEventContainers.
 */
final class FloatingActionButtonBooleanHandler implements EventHandler<ActionEvent> {
    private final FloatingActionButton target;
    private final boolean flag;

    private FloatingActionButtonBooleanHandler(FloatingActionButton target, boolean flag) {
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void handle(ActionEvent event) {
        FloatingActionButton.closeMiniFabsFromEventContainers(this.target, this.flag, event);
    }

    public static EventHandler<ActionEvent> create(FloatingActionButton fab, boolean flag) {
        return new FloatingActionButtonBooleanHandler(fab, flag);
    }
}
