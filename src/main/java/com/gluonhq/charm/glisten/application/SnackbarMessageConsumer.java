package com.gluonhq.charm.glisten.application;

import com.gluonhq.charm.glisten.layout.Layer;

import java.util.function.Consumer;

/**
 * Fixes a message at creation and passes it with each accepted Layer to showSnackbarMessage; the
 * argument is cast to Layer.
 */
final class SnackbarMessageConsumer implements Consumer {
    private final String message;

    private SnackbarMessageConsumer(String message) {
        this.message = message;
    }

    @Override
    public final void accept(Object t) {
        // A Layer that is not a SnackbarPopupView fails in showSnackbarMessage's cast.
        MobileApplication.showSnackbarMessage(message, (Layer) t);
    }

    /**
     * A new consumer for each message.
     */
    public static Consumer of(String message){
        return new SnackbarMessageConsumer(message);
    }
}
