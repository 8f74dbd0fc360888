package com.gluonhq.charm.glisten.application;

import com.gluonhq.charm.glisten.layout.Layer;

import java.util.function.Consumer;

/**
 * Fixes a name at creation and passes it with each accepted Layer to handleNamedLayer; the
 * argument is cast to Layer.
 */
final class LayerNamedConsumer implements Consumer {
    private final String name;

    private LayerNamedConsumer(String name) {
        this.name = name;
    }

    @Override
    public final void accept(Object t) {
        MobileApplication.handleNamedLayer(name, (Layer) t);
    }

    public static Consumer of(String name){
        return new LayerNamedConsumer(name);
    }
}
