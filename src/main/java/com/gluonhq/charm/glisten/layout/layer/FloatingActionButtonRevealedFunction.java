package com.gluonhq.charm.glisten.layout.layer;

import java.util.function.Function;

/**
 * Stateless shared function mapping a FloatingActionButton to isRevealed; other argument types
 * throw ClassCastException.
 */
final class FloatingActionButtonRevealedFunction implements Function {
    private static final FloatingActionButtonRevealedFunction INSTANCE = new FloatingActionButtonRevealedFunction();

    private FloatingActionButtonRevealedFunction() {
    }

    @Override
    public final Object apply(Object fab) {
        return FloatingActionButton.isRevealed((FloatingActionButton) fab);
    }

    public static Function instance() {
        return INSTANCE;
    }
}
