package com.gluonhq.charm.glisten.control;

import java.util.function.Supplier;

import javafx.beans.property.BooleanProperty;
import javafx.scene.layout.VBox;

/**
 * Holds a visibility property, a layer and a box, so every get call passes the same three to
 * Dialog.createHost; the static method runs again on each call.
 */
final class DialogHostSupplier implements Supplier {

    private final BooleanProperty visibleProperty;
    private final DialogLayer layer;
    private final VBox box;

    private DialogHostSupplier(BooleanProperty visibleProperty, DialogLayer layer, VBox box) {
        this.visibleProperty = visibleProperty;
        this.layer = layer;
        this.box = box;
    }

    @Override
    public final Object get() {
        return Dialog.createHost(visibleProperty, layer, box);
    }

    /**
     * Arguments are stored as given, with no null check, so a null only reaches createHost when
     * get runs.
     */
    public static Supplier create(BooleanProperty visibleProperty, DialogLayer layer, VBox box) {
        return new DialogHostSupplier(visibleProperty, layer, box);
    }
}
