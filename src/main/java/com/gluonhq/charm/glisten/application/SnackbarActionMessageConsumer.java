package com.gluonhq.charm.glisten.application;

import com.gluonhq.charm.glisten.layout.Layer;

import java.util.function.Consumer;

import javafx.event.EventHandler;

/**
 * Captures message, button text and handler at creation and passes them with each accepted Layer
 * to showSnackbarActionMessage. A non-Layer argument throws ClassCastException.
 */
final class SnackbarActionMessageConsumer implements Consumer {
    private final String message;
    private final String buttonText;
    private final EventHandler handler;

    private SnackbarActionMessageConsumer(String message, String buttonText, EventHandler handler) {
        this.message = message;
        this.buttonText = buttonText;
        this.handler = handler;
    }

    @Override
    public final void accept(Object t) {
        // The raw handler's event type is not checked here; a mismatch shows only when the button
        // fires.
        MobileApplication.showSnackbarActionMessage(message, buttonText, handler, (Layer) t);
    }

    /**
     * Each call gives a new consumer with its own fixed values.
     */
    public static Consumer of(String message, String buttonText, EventHandler handler) {
        return new SnackbarActionMessageConsumer(message, buttonText, handler);
    }
}
