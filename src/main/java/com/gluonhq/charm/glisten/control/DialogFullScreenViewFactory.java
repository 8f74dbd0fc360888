package com.gluonhq.charm.glisten.control;

import java.util.function.Supplier;

/**
 * Supplier that calls Dialog.createFullScreenView with the captured dialog every time get runs.
 */
final class DialogFullScreenViewFactory implements Supplier {

    private final Dialog dialog;

    private DialogFullScreenViewFactory(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final Object get() {
        // Nothing is cached here; whether repeated calls share one view is up to
        // createFullScreenView.
        return Dialog.createFullScreenView(dialog);
    }

    public static Supplier create(Dialog dialog) {
        return new DialogFullScreenViewFactory(dialog);
    }
}
