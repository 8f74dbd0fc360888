package com.gluonhq.charm.glisten.layout.layer;

import java.util.function.Function;

/**
 * Stateless shared function mapping a FloatingActionButton to isVisible; other argument types
 * throw ClassCastException.
 */
final class FloatingActionButtonVisibleFunction implements Function {
    private static final FloatingActionButtonVisibleFunction INSTANCE = new FloatingActionButtonVisibleFunction();

    private FloatingActionButtonVisibleFunction() {
    }

    @Override
    public final Object apply(Object fab) {
        return FloatingActionButton.isVisible((FloatingActionButton) fab);
    }

    public static Function instance() {
        return INSTANCE;
    }
}
