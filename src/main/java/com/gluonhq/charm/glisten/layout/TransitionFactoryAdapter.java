/*
 * Used by Layer.getShowTransition inside Optional.map: apply receives the layer's show transition
 * factory, calls it with the bound layer and returns the resulting Transition.
 */
package com.gluonhq.charm.glisten.layout;

import java.util.function.Function;

import javafx.animation.Transition;

/**
 * Applies a layer's show transition factory to that layer.
 */
final class TransitionFactoryAdapter implements Function {
    private final Layer layer;
    private TransitionFactoryAdapter(Layer layer) {
        this.layer = layer;
    }
    @Override
    public final Object apply(Object o) {
        return ((Function<Layer, Transition>)o).apply(layer);
    }
    public static Function forLayer(Layer l) {
        return new TransitionFactoryAdapter(l);
    }
}
