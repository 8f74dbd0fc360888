/*
 * Listens to a Chip's deletable property and keeps the skin's cross container in step with it. The
 * container joins the children when the value turns true and leaves them when it turns false.
 * ChipSkin's layout and sizing test isDeletable, so they find the cross present exactly when they
 * account for it.
 */
package com.gluonhq.impl.charm.listview;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class DeletableChangeListener implements ChangeListener {

    /***************************************************************************
     *                                                                         *
     *                              Creator                                    *
     *                                                                         *
     **************************************************************************/

    public static ChangeListener create(ChipSkin instance) {
        // Returns a new listener per call, bound to the one ChipSkin given.
        return new DeletableChangeListener(instance);
    }

    /***************************************************************************
     *                                                                         *
     *                             Constructor                                 *
     *                                                                         *
     **************************************************************************/

    private final ChipSkin self;

    /**
     * It writes only to this skin's children, through its package-visible crossContainer field.
     */
    private DeletableChangeListener(ChipSkin self) {
        this.self = self;
    }

    /***************************************************************************
     *                                                                         *
     *                             Execution                                   *
     *                                                                         *
     **************************************************************************/

        @Override public final void changed(ObservableValue observable, Object oldValue, Object newValue) {
            // The if below auto-unboxes this value, so a null new value would throw
            // NullPointerException.
            Boolean isDeletable = (Boolean) newValue;
            if (isDeletable) {
                // The container is appended after the text and avatar, and layoutChildren places
                // it by coordinates. A change listener fires only when the value differs, so a
                // switch to true follows false, when the container was absent.
                self.getChildren().add(self.crossContainer);
            } else {
                // Removing a node that is not a child changes nothing.
                self.getChildren().remove(self.crossContainer);
            }
        }
}
