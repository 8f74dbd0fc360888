/*
 * Handles presses on a chip's cross label by turning each press into an ActionEvent and passing it
 * to the chip's onDeleteAction, if one is set. The action is read from the chip at the moment of
 * each press, so an action installed after the skin was built is still used.
 */
package com.gluonhq.impl.charm.listview;

import com.gluonhq.charm.glisten.control.Chip;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;

final class DeleteClickHandler implements EventHandler {

    /***************************************************************************
     *                                                                         *
     *                              Creator                                    *
     *                                                                         *
     **************************************************************************/

    public static EventHandler create(ChipSkin skin, Chip chip) {
        // Returns a new handler per call. The skin supplies the event source and the chip supplies
        // the action.
        return new DeleteClickHandler(skin, chip);
    }

    /***************************************************************************
     *                                                                         *
     *                             Constructor                                 *
     *                                                                         *
     **************************************************************************/

    private final ChipSkin skin;
    private final Chip chip;

    /**
     * Both references are kept for the handler's lifetime and never change.
     */
    private DeleteClickHandler(ChipSkin skin, Chip chip) {
        this.skin = skin;
        this.chip = chip;
    }

    /***************************************************************************
     *                                                                         *
     *                             Execution                                   *
     *                                                                         *
     **************************************************************************/

        @Override public final void handle(Event event) {
            // Read fresh on every press. If no action is set, the press does nothing more.
            final EventHandler<ActionEvent> onDeleteAction = chip.getOnDeleteAction();
            if (onDeleteAction != null) {
                // The skinnable becomes the event source and the target is null. The event is
                // passed straight to the handler rather than fired through the scene graph, so no
                // filters or bubbling handlers see it.
                onDeleteAction.handle(new ActionEvent(skin.getSkinnable(), null));
            }
        }
}
