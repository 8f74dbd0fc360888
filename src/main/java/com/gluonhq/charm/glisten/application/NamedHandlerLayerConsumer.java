package com.gluonhq.charm.glisten.application;

import com.gluonhq.charm.glisten.layout.Layer;

import java.util.function.Consumer;

import javafx.event.EventHandler;

/**
 * Captures name, title and handler at creation and passes them with each accepted Layer to
 * handleNamedHandlerLayer. A non-Layer argument throws ClassCastException.
 */
final class NamedHandlerLayerConsumer implements Consumer {
    private final String name;
    private final String title;
    private final EventHandler handler;

    private NamedHandlerLayerConsumer(String name, String title, EventHandler handler) {
        this.name = name;
        this.title = title;
        this.handler = handler;
    }

    @Override
    public final void accept(Object t) {
        MobileApplication.handleNamedHandlerLayer(name, title, handler, (Layer) t);
    }

    public static Consumer of(String name, String title, EventHandler handler) {
        return new NamedHandlerLayerConsumer(name, title, handler);
    }
}
