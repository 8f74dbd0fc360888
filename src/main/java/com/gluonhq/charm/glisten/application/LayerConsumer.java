/*
 * A single shared Consumer that casts each accepted object to Layer and passes it to
 * MobileApplication.handleLayer; an argument that is not a Layer throws ClassCastException.
 */
package com.gluonhq.charm.glisten.application;

import com.gluonhq.charm.glisten.layout.Layer;

import java.util.function.Consumer;

final class LayerConsumer implements Consumer {

    private static final LayerConsumer INSTANCE = new LayerConsumer();

    private LayerConsumer() {
    }

    @Override
    public final void accept(Object t) {
        MobileApplication.handleLayer((Layer) t);
    }

    public static Consumer instance() {
        return INSTANCE;
    }
}
