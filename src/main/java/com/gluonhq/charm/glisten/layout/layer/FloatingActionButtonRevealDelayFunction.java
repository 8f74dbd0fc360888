package com.gluonhq.charm.glisten.layout.layer;

import java.util.function.Function;

/**
 * Stateless shared function mapping a FloatingActionButton to getRevealDelay; other argument types
 * throw ClassCastException.
 */
final class FloatingActionButtonRevealDelayFunction implements Function {
    private static final FloatingActionButtonRevealDelayFunction INSTANCE = new FloatingActionButtonRevealDelayFunction();

    private FloatingActionButtonRevealDelayFunction() {
    }

    @Override
    public final Object apply(Object fab) {
        return FloatingActionButton.getRevealDelay((FloatingActionButton) fab);
    }

    public static Function instance() {
        return INSTANCE;
    }
}
