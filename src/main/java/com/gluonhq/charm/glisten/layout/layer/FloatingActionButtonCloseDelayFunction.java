package com.gluonhq.charm.glisten.layout.layer;

import java.util.function.Function;

/**
 * Stateless shared function mapping a FloatingActionButton to getCloseDelay; other argument types
 * throw ClassCastException.
 */
final class FloatingActionButtonCloseDelayFunction implements Function {
    private static final FloatingActionButtonCloseDelayFunction INSTANCE = new FloatingActionButtonCloseDelayFunction();

    private FloatingActionButtonCloseDelayFunction() {
    }

    @Override
    public final Object apply(Object fab) {
        return FloatingActionButton.getCloseDelay((FloatingActionButton) fab);
    }

    public static Function instance() {
        return INSTANCE;
    }
}
