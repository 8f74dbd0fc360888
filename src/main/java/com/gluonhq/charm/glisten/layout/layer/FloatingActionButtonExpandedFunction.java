package com.gluonhq.charm.glisten.layout.layer;

import java.util.function.Function;

/**
 * Stateless shared function mapping a FloatingActionButton to isExpanded; other argument types
 * throw ClassCastException.
 */
final class FloatingActionButtonExpandedFunction implements Function {
    private static final FloatingActionButtonExpandedFunction INSTANCE = new FloatingActionButtonExpandedFunction();

    private FloatingActionButtonExpandedFunction() {
    }

    @Override
    public final Object apply(Object fab) {
        return FloatingActionButton.isExpanded((FloatingActionButton) fab);
    }

    public static Function instance() {
        return INSTANCE;
    }
}
