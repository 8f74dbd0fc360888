/*
 * Change listener tied to one VBox that passes each change of the value it observes, old and new
 * values cast to Boolean, to Dialog.onBoxVisibleChanged.
 */
package com.gluonhq.charm.glisten.control;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.layout.VBox;

final class DialogBoxVisibilityListener implements ChangeListener {

    private final VBox box;

    private DialogBoxVisibilityListener(VBox box) {
        this.box = box;
    }

    @Override
    public final void changed(ObservableValue observable, Object oldValue, Object newValue) {
        // A null value passes the cast; a non-Boolean value throws ClassCastException here.
        Dialog.onBoxVisibleChanged(box, observable, (Boolean) oldValue, (Boolean) newValue);
    }

    public static ChangeListener create(VBox box) {
        return new DialogBoxVisibilityListener(box);
    }
}
